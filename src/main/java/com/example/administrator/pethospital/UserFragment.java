/*
 * Login tab: a HomeFragment whose initializer loads Index/login.
 */
package com.example.administrator.pethospital;

/**
 * 我的（登录）
 */
public class UserFragment extends HomeFragment {
    {
        mUrl = MyUrl.SEVER_URL + "index.php/Index/login";
    }
}
