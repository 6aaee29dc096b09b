/*
 * Passes an Intent through an Activity Result launch unchanged: the launch input is used as the
 * outgoing Intent, and the returned Intent is handed back as is.
 */
package cn.selvanix.miniaide.utils;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.Nullable;

public class ActivityResultContractImpl extends ActivityResultContract<Intent,Intent>{
    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public Intent parseResult(int resultCode, @Nullable Intent intent) {
        return  intent ;
    }
}
