// Stand-in for Play Games' GamesClient: keeps the view that pop-ups would show over.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private View viewForPopups;

    GamesClient() {
    }

    /**
     * The view is only stored; no pop-up is ever shown here.
     */
    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}
