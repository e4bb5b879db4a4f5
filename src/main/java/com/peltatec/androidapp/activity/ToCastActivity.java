package com.peltatec.androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.elrotec.android.util.LogUtil;

/**
 * Started from outside an activity (the player service) with a cast under
 * INTENT_DOWNLOAD_CAST_OBJECT. Opens the cast's program in CastActivity, which downloads the cast,
 * and closes at once.
 */
public class ToCastActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            CastObject castObject = (CastObject) getIntent().getSerializableExtra("INTENT_DOWNLOAD_CAST_OBJECT");
            LogUtil.d("castObject = " + castObject);
            if (castObject != null) {
                // CastActivity downloads the cast only together with a program object when it is
                // already open (onNewIntent), so the program is passed as well. Only id and title
                // are known; CastActivity fetches the rest.
                ProgramObject programObject = new ProgramObject();
                programObject.setProgramId(castObject.getProgramId());
                programObject.setProgramName(castObject.getProgramTitle());

                Intent intent = new Intent(this, CastActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("INTENT_DOWNLOAD_PROGRAM_OBJECT", programObject);
                intent.putExtra("INTENT_DOWNLOAD_CAST_OBJECT", castObject);
                startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        finish();
    }
}
