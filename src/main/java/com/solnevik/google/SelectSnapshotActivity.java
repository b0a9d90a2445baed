/*
 * Shows the unique names of the snapshot metadata passed in the launching intent as a plain list.
 * When a row is tapped, it finishes with RESULT_OK and a result intent holding that metadata plus
 * the conflict id and retry count copied from the launching intent.
 */
package com.solnevik.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the snapshot metadata it is given ("snapshotmetaList") and returns the chosen one as
 * "snapshotmeta", with the "conflictId" and "retrycount" it was given.
 */
public class SelectSnapshotActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry this list, since the loop below reads it directly and
        // each row position maps back into it.
        final List<SnapshotMetadata> snapshots = getIntent().getParcelableArrayListExtra("snapshotmetaList");
        List<String> names = new ArrayList<>();
        for (SnapshotMetadata metadata : snapshots) {
            // Rows are added in list order, so the tapped position indexes the same metadata in
            // snapshots.
            names.add(metadata.getUniqueName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The whole metadata object is returned, so the caller can open that exact
                // snapshot version.
                result.putExtra("snapshotmeta", snapshots.get(position));
                result.putExtra("conflictId", getIntent().getStringExtra("conflictId"));
                // A missing retry count is passed on as 0.
                result.putExtra("retrycount", getIntent().getIntExtra("retrycount", 0));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(list);
    }
}
