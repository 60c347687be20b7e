/*
 * Generic presenter base that keeps the last view passed to attachView.
 */
package com.galsatix.media.library.presenter;

/**
 * 持有界面，子类通过 mvpView 回调结果。
 */
public class BasePresenter<V> {
    protected V mvpView;

    public void attachView(V view) {
        this.mvpView = view;
    }
}
