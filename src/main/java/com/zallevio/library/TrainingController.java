/*
 * Abstract base for start and stop controllers. init must run before use: it stores the handler,
 * the activity (also used as the context) and the service, and creates a license dialog titled
 * with the app name. Subclasses read enabled.
 */
package com.zallevio.library;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public abstract class TrainingController {

    protected Context context;
    protected Handler handler;
    protected AppCompatActivity activity;
    protected StoperService service;
    private LicenseDialog dialog;

    protected Boolean enabled = false;



    protected void init( Handler handler, AppCompatActivity activity, StoperService service )
    {
        this.context = activity;
        this.handler = handler;
        this.activity = activity;
        this.service = service;

        dialog = new LicenseDialog( this.activity, this.activity.getString( R.string.app_name ));
    }


    public void setEnabled( Boolean enabled )
    {
        this.enabled = enabled;
    }


    public abstract void start();
    public abstract void stop();

}
