// Stand-in for Google Drive's Drive: the app-folder scope that saved games ask for.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
