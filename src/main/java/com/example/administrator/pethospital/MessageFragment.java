/*
 * Message tab: a HomeFragment whose initializer loads Trade/trade.
 */
package com.example.administrator.pethospital;

/**
 * 消息
 */
public class MessageFragment extends HomeFragment {
    {
        mUrl = MyUrl.SEVER_URL + "index.php/Trade/trade";
    }
}
