/*
 * Concrete, memberless contact page item; SearchItem extends it as a single shared instance.
 */
package com.zalnorio.entity;

public class ISearchItem implements IContactPageItem {


    public ISearchItem() {
        super();
    }


}
