/*
 * Yellow-page tab: a HomeFragment whose initializer loads Company/hot.
 */
package com.example.administrator.pethospital;

/**
 * 黄页
 */
public class YellowpageFragment extends HomeFragment {
    {
        mUrl = MyUrl.SEVER_URL + "index.php/Company/hot";
    }
}
