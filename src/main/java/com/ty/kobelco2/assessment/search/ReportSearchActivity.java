/*
 * Takes a keyword on the search screen and opens the results screen with it. An empty entry shows
 * a toast and stays on this screen.
 */
package com.ty.kobelco2.assessment.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.BaseActivity;

/**
 * Description:报告搜索，输入关键字后打开搜索结果
 */
public class ReportSearchActivity extends BaseActivity {
    private ImageView ivBack;
    private EditText etKeyword;
    private TextView tvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_search);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        etKeyword = (EditText) findViewById(R.id.et_keyword);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first, so input made only of spaces counts as empty and is
                // rejected.
                String keyword = etKeyword.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showToast("请输入搜索关键字！");
                } else {
                    Intent intent = new Intent(ReportSearchActivity.this, SearchResultsActivity.class);
                    // The keyword is passed under the key "keyword", so the results screen has to
                    // read that same key.
                    intent.putExtra("keyword", keyword);
                    // This screen stays on the back stack, so pressing back on the results returns
                    // here with the typed text still in place.
                    startActivity(intent);
                }
            }
        });
    }
}
