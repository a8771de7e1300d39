/*
 * Launches the app's screens from a calling Activity. Each method builds an explicit Intent, or an
 * implicit view Intent for video, then sets flags and extras, starts it and picks the enter/exit
 * animation pair. The ForResult variants use startActivityForResult, so the target's result
 * returns to the caller's onActivityResult under the given request code. Most targets get
 * FLAG_ACTIVITY_CLEAR_TOP: if the target is already in the task, the activities above it are
 * finished before it is shown. The extra keys written here ("path", "alice_session", "type",
 * "extra", "login_for_relogin", "from_logout") must match the keys the target activities read.
 */
package com.zalnorio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.activity.AccountActivity;
import com.zalnorio.ui.activity.AgreementActivity;
import com.zalnorio.ui.activity.ChatActivity;
import com.zalnorio.ui.activity.ContactActivity;
import com.zalnorio.ui.activity.EditInfoActivity;
import com.zalnorio.ui.activity.GlideLoaderActivity;
import com.zalnorio.ui.activity.LoginActivity;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.activity.RegisterActivity;
import com.zalnorio.ui.activity.RetrievePwdActivity;
import com.zalnorio.ui.activity.SearchLocationActivity;
import com.zalnorio.ui.activity.SearchUserActivity;
import com.zalnorio.ui.activity.StrangerActivity;

/**
 * Navigator for activities.
 */
public class ActivityNavigator {

    public static void openSearchLocationForResult(Activity source, int requestCode) {
        Intent intent = new Intent(source, SearchLocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The result comes back to source's onActivityResult tagged with requestCode, which is how
        // the caller tells this screen's result apart from results of the other ForResult
        // launches.
        source.startActivityForResult(intent, requestCode);
        // overridePendingTransition must follow the start call, because it applies only to the
        // transition that was just requested; every launcher here keeps that order.
        source.overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
    }

    public static void openAccountForResult(Activity source, int requestCode) {
        Intent intent = new Intent(source, AccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivityForResult(intent, requestCode);
        source.overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
    }

    public static void relogin(Activity source) {
        // Logout runs before MainActivity is started, so the account state is already cleared when
        // the new launch happens.
        AccountManager.getInstance().logout();

        Intent intent = new Intent(source, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("login_for_relogin", true);
        source.startActivity(intent);
        source.overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
    }

    public static void openLoginForResult(Activity source, int requestCode) {
        Intent intent = new Intent(source, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivityForResult(intent, requestCode);
        source.overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
    }

    public static void openRegisterForResult(Activity source, int requestCode) {
        Intent intent = new Intent(source, RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivityForResult(intent, requestCode);
        source.overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
    }

    public static void openRetrievePwdForResult(Activity source, int requestCode) {
        Intent intent = new Intent(source, RetrievePwdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivityForResult(intent, requestCode);
        source.overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
    }

    public static void openGlideLoader(Activity source, String path) {
        Intent intent = new Intent(source, GlideLoaderActivity.class);
        // The target gets the image location only through the "path" extra.
        intent.putExtra("path", path);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivity(intent);
        source.overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
    }

    public static void playVideo(Activity source, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType is used because setData and setType each clear the other; Uri.parse does
        // not validate path, so it must already be a URI string.
        intent.setDataAndType(Uri.parse(path), "video/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivity(intent);
        source.overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
    }

    public static void openContacts(Activity source) {
        Intent intent = new Intent(source, ContactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivity(intent);
        // Contacts and strangers use the enter/exit animation pair instead of the
        // pop_up_in/fade_out pair that most other screens here use.
        source.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public static void openStranger(Activity source) {
        Intent intent = new Intent(source, StrangerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivity(intent);
        source.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public static void openSearchUser(Activity source) {
        Intent intent = new Intent(source, SearchUserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivity(intent);
        source.overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
    }

    public static void openChat(Activity source, AliceSession session, boolean popup) {
        Intent intent = new Intent(source, ChatActivity.class);
        // The session travels as an extra, so AliceSession must be Parcelable or Serializable for
        // this putExtra overload to apply.
        intent.putExtra("alice_session", session);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivity(intent);
        // popup chooses the transition: true gives pop_up_in/fade_out, false gives enter/exit.
        if (popup) {
            source.overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
        } else {
            source.overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Accepts any Context; a non-Activity one starts MainActivity in a new task, and the
     * transition is applied only when it is an Activity.
     */
    public static void returnToMain(Context source) {
        Intent intent = new Intent(source, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | (source instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        source.startActivity(intent);
        if (source instanceof Activity) {
            ((Activity) source).overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
        }
    }

    public static void logoutToMain(Activity source) {
        Intent intent = new Intent(source, MainActivity.class);
        // Unlike relogin, this does not call logout. It only marks the launch with "from_logout"
        // and uses the left_to_right enter animation.
        intent.putExtra("from_logout", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        source.startActivity(intent);
        source.overridePendingTransition(R.anim.left_to_right, R.anim.fade_out);
    }

    public static void openAgreement(Activity source, int from) {
        Intent intent = new Intent(source, AgreementActivity.class);
        // The from argument is forwarded unchanged as the int extra "type". No CLEAR_TOP flag is
        // set here, unlike most launchers.
        intent.putExtra("type", from);
        source.startActivity(intent);
        source.overridePendingTransition(R.anim.pop_up_in, R.anim.fade_out);
    }

    /**
     * The full profile editor, with the user in the "extra" bundle under "user" as EditInfoActivity
     * reads it.
     */
    public static void openEditInfo(Activity source, UserInfo user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);
        // No flags and no overridePendingTransition, so the default launch animation is used.
        source.startActivity(new Intent(source, EditInfoActivity.class).putExtra("extra", bundle));
    }
}
