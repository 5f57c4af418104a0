/*
 * Declares the show and dismiss contract and its integer constants: Mode values go in
 * AlertConfig.mode, and Type values go in AlertConfig.priority.
 */
package com.renvirel.android.base.view.alertview;

/**
 * ALert的显示隐藏操作类
 * 
 */
public interface AlertDisplay {
    public interface Mode {
        static final int SINGLE = 1;
        static final int QUEUED = 2;
    }

    public interface Type {
        static final int DEFAULT = 1;
        static final int WARNING = 2;
        /**
         * Makes show dismiss every visible alert before it adds this one.
         */
        static final int CLEAR_ALL = 3;
    }

    public interface ShowListener {
        void onEvent(AlertView alertView);
    }

    public interface DismissListener {
        void onEvent(AlertView alertView);
    }

    void show();

    void dismiss();

}
