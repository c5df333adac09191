/*
 * Reads the whole play history from DataHelper as text, with one record per line and its fields
 * separated by semicolons. Each line becomes a row map for a two-line SimpleAdapter. The rows list
 * is the adapter's own data, so clearing it in place and notifying the adapter empties the screen,
 * while clearData empties the store.
 */
package com.pritaza.floattube;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.pritaza.floattube.Model.VideoInfo;
import com.pritaza.floattube.utils.DataHelper;
import com.pritaza.floattube.utils.PlayFloatVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the videos played, each with its title and date; a tap plays one in the floating window.
 */
public class HistoryActivity extends AppCompatActivity {
    private final List<Map<String, String>> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        final DataHelper dataHelper = new DataHelper(this);
        for (String line : dataHelper.getData().split("\n")) {
            // An empty history gives one empty string from split, which this skips, leaving no
            // rows.
            if (line.isEmpty()) continue;
            String[] fields = line.split(";");
            // The field order is uid, title, video id and date, as the VideoInfo constructor takes
            // them; fields[0] must parse as an int.
            VideoInfo videoInfo = new VideoInfo(Integer.parseInt(fields[0]), fields[1], fields[2], fields[3]);
            Map<String, String> row = new HashMap<>();
            row.put("title", videoInfo.getVideoTitle());
            row.put("date", videoInfo.getDateOpened());
            row.put("videoID", videoInfo.getVideoID());
            rows.add(row);
        }

        ListView listView = findViewById(R.id.historyList);
        final SimpleAdapter adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "date"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayFloatVideo.playFloatWindow(HistoryActivity.this,
                        "https://www.youtube.com/watch?v=" + rows.get(position).get("videoID"));
            }
        });

        findViewById(R.id.clearHistoryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.clearData();
                // Must clear the same list the adapter holds; a new list would leave the adapter
                // showing the old rows.
                rows.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }
}
