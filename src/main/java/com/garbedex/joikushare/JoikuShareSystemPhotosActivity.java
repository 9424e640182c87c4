package com.garbedex.joikushare;

import android.app.Activity;
import android.net.Uri;

import com.garbedex.joikushare.auth.ShareScope;

import java.util.ArrayList;

/**
 * Share target for photos sent from other apps.
 */
public class JoikuShareSystemPhotosActivity extends Activity {

	ArrayList<Uri> selectedUris;
	ShareScope session;
}
