package com.brivivia.sleep.demon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivivia.sleep.demon.service.DemonService;

/**
 * Launcher of the demon: it has no layout and only starts DemonService.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, DemonService.class));
    }
}
