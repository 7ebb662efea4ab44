/*
 * Creates a UserDao from the given context and hands contact lookups straight to it, returning its
 * map unchanged.
 */
package com.rennenix.tt.demo.Bean;

import android.content.Context;

import com.hyphenate.easeui.domain.EaseUser;
import com.rennenix.tt.demo.db.UserDao;

import java.util.Map;

public class DemoModel {
    private UserDao dao;

    public DemoModel(Context context) {
        dao = new UserDao(context);
    }

    public Map<String, EaseUser> getContactList() {
        return dao.getContactList();
    }
}
