/*
 * Runs the FoxActivity_Core startup, then passes this activity to this package's own
 * SampleTrialVersion to start trial logging.
 */
package jp.com.calvotor.sonic4ep2thd;

import android.os.Bundle;

import com.fenrovio.fox.FoxActivity_Core;

import jp.com.calvotor.sonic4ep2thd.triallog.SampleTrialVersion;

/**
 * FoxActivity_Coreを継承し、トライアルログ処理を組み込んだActivityクラス
 *
 */
public final class FoxActivity extends FoxActivity_Core {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The superclass call comes first, so trial-log setup runs after base creation.
        super.onCreate(savedInstanceState);
        // トライアルログ処理の初期化
        new SampleTrialVersion().onCreate(this);
    }
}
