/*
 * Contract that lists the report reasons and confirms a sent report.
 */
package com.zalnorio.mvp.view;

import com.zalnorio.entity.ReportUserReason;

import java.util.List;

/**
 * Report of a user.
 */
public interface ReportView extends BaseView {
    void showReportSuccess();

    void showReasons(List<ReportUserReason> reasons);
}
