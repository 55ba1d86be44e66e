/*
 * Read-only display of a note passed under "PublicNoteFragment", showing its title, author, last
 * update time and content.
 */
package com.valravia.view.note;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valravia.R;
import com.valravia.domain.TbNote;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

public class NoteDetailPublicActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvName;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail_public);
        initView();
        fillData();
    }

    private void initView() {
        TopBarWidget topBarWidget= (TopBarWidget) findViewById(R.id.tbw_note_detail_public);
        topBarWidget.setBackButton(this);
        tvTitle= (TextView) findViewById(R.id.tv_title_note_detail_public);
        tvTime= (TextView) findViewById(R.id.tv_time_note_detail_public);
        tvName= (TextView) findViewById(R.id.tv_name_note_detail_public);
        tvContent= (TextView) findViewById(R.id.tv_content_note_detail_public);
    }

    private void fillData() {
        Intent intent = getIntent();
        TbNote note = (TbNote) intent.getSerializableExtra("PublicNoteFragment");
        // If no note was passed, the views keep their layout defaults.
        if (note!=null) {
            tvTitle.setText(note.getTitle());
            tvName.setText(note.getAuthor());
            // Takes characters 5 to 15 of updatedAt; for a value shaped "yyyy-MM-dd HH:mm:ss" this
            // drops the year and the seconds, leaving "MM-dd HH:mm". A string shorter than 16
            // characters would throw here.
            tvTime.setText(note.getUpdatedAt().substring(5, 16));
            tvContent.setText(note.getContent());
        }
    }

}
