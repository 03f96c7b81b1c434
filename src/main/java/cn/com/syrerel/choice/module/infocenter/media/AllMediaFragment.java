/*
 * Shows every media author in an alphabetical list, with a FancyIndexer side bar that jumps to
 * letter sections. The root view is inflated once and cached; on first creation initView binds the
 * views, attaches the adapter, shows a progress dialog and starts loadDatas. The request callbacks
 * pass the response to dealDatas, which rebuilds datas in place and fills letters and letterMaps.
 * They also switch between the list, the no-data frame, the error frame and the indexer. The
 * indexer's touch listener later reads letters and letterMaps to pick a list position.
 */
package cn.com.syrerel.choice.module.infocenter.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.common.ProgressDialog;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.AllMedia;
import cn.com.syrerel.choice.module.infocenter.subscribe.DateListView;
import cn.com.syrerel.choice.widget.FancyIndexer;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllMediaFragment extends Fragment implements PullToRefreshListView.PullAndRefreshListViewListener {
    private View view;
    private DateListView ptr_content;
    private AllMediaAdapter adapter;
    private FancyIndexer fancyIndexer;
    private FrameLayout app_empty_exception_fl;
    private FrameLayout app_empty_nodatas_one_fl;
    private ImageView app_empty_exception;
    /**
     * This is the same list instance given to the adapter. dealDatas clears and refills it in
     * place, so assigning a new list here would detach it from the adapter.
     */
    List<Object> datas = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Holds the index letters, in server order, of each section whose rowNum is above 0. It is
     * rebuilt on each dealDatas call.
     */
    private List<String> letters = new ArrayList<>();
    /**
     * Maps each index letter to its section's rowNum. Entries are overwritten per letter but never
     * cleared, and every letter in letters has an entry, because dealDatas adds both together.
     */
    private Map<String, Integer> letterMaps = new HashMap<>();
    private int relNum;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs only on the first creation; later calls reuse the cached view with its
        // adapter and data.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_all_media, container, false);
            initView();
        } else {
            //缓存的rootView需要判断是否已经被加过parent，
            //如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private void initView() {
        findViewById();
        initData();
        setListener();
    }

    @SuppressWarnings("all")
    private void findViewById() {
        ptr_content = (DateListView) view.findViewById(R.id.ptr_content);
        app_empty_exception_fl = (FrameLayout) view.findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) view.findViewById(R.id.iv_network_error);
        app_empty_nodatas_one_fl = (FrameLayout) view.findViewById(R.id.app_empty_nodatas_one_fl);
        fancyIndexer = (FancyIndexer) view.findViewById(R.id.fancyIndexer);
    }

    private void initData() {

        ptr_content.setShadowVisible(false);

        adapter = new AllMediaAdapter(getActivity());
        adapter.setDatas(datas);
        ptr_content.setAdapter(adapter);
        // No paging parameters are sent by loadDatas and onLoadMore is empty, so pull-to-load
        // stays off.
        ptr_content.setPullLoadEnable(false);
        ptr_content.setHeaderDividersEnabled(false);


        // Shown before the first load; each request callback dismisses it, and so does onPause.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();

        //首次从网络获取加载数据
        ptr_content.showHeaderAndRefresh();
        loadDatas();
    }

    private void setListener() {
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty frames are hidden and the list made visible first, so the refreshed
                // list is not covered.
                deleteEmptyView();
                ptr_content.setVisibility(View.VISIBLE);

                //点击重试
                ptr_content.showHeaderAndRefresh();
            }
        });

        ptr_content.setPullAndRefreshListViewListener(this);
        fancyIndexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
            @Override
            public void onTouchLetterChanged(String s, int position) {
                // The section rows before the touched letter are summed and the offset inside the
                // indexer is added on top. For example, with letters [A, B], A rowNum 3 and B
                // rowNum 2, touching B at position p gives relNum 5 and currNum 2, so the
                // selection is 5 + 2 + p - 2 = 5 + p. A letter not in letters gives -1, which
                // skips the loop and selects 2 + position.
                relNum = 0;
                int currNum = 0;
                int currLetterPos = letters.indexOf(s);
                for (int i = 0; i <= currLetterPos; i++) {
                    String tmp = letters.get(i);
                    relNum += letterMaps.get(tmp);
                    currNum = letterMaps.get(tmp);
                }
                ptr_content.setSelection(relNum + 2 + position - currNum);
            }

            @Override
            public void onTouchActionUp(String s) {

            }
        });
    }

    private void deleteEmptyView() {
        app_empty_exception_fl.setVisibility(View.GONE);
        app_empty_nodatas_one_fl.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        loadDatas();
    }

    @Override
    public void onLoadMore() {

    }

    public void loadDatas() {
        // The dots are stripped from the version name, so "2.1.0" is sent as "210".
        String version = Env.versionName.replace(".","");
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("appVersion", version);
        bodyMap.put("type",String.valueOf(0));
        HttpJsonToData.getT(Urls.AUTHORLIST, AllMedia.class,
                HttpManager.RequestType.FORCE_NETWORK, "", null, bodyMap, new HttpJsonToData.HttpCallBack<AllMedia>() {
            @Override
            public void onSuccess(AllMedia allMedia) {
                super.onSuccess(allMedia);
                // A response that arrives after the fragment has detached is ignored, since the
                // views and context are no longer usable.
                if (getActivity() == null) {
                    return;
                }
                List<AllMedia.DataEntity> tmpData = allMedia.getData();
                // dealDatas fills datas in place, so its return value is not needed here.
                dealDatas(tmpData);
                if (tmpData != null && tmpData.size() > 0) {
                    deleteEmptyView();
                    fancyIndexer.setVisibility(View.VISIBLE);
                } else {
                    // On an empty response datas keeps its earlier contents, because dealDatas
                    // returns early. The no-data frame appears only if the adapter is also empty.
                    ptr_content.setEmptyView(app_empty_nodatas_one_fl);
                    fancyIndexer.setVisibility(View.GONE);
                }
                ptr_content.stopRefresh(true);
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                if (getActivity() != null) {
                    ToastUtils.show(getActivity(), "加载失败", Toast.LENGTH_SHORT);
                    ptr_content.stopRefresh(true);
                    fancyIndexer.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (getActivity() == null) {
                    return;
                }
                // The exception frame holds the retry image wired up in setListener.
                ptr_content.setEmptyView(app_empty_exception_fl);
                fancyIndexer.setVisibility(View.GONE);
                ptr_content.stopRefresh(true);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Builds datas in two passes. The first pass flattens the authors of every section with rowNum
     * above 0 and records their letters. The second pass walks datas backwards and inserts a
     * header string wherever the letter changes, plus one at the front. Walking backwards keeps
     * the unvisited indexes 0..i-1 valid after an insert at i+1 or a removal at i. For example,
     * authors lettered [A, A, B] become ["A", A, A, "B", B].
     */
    private List<Object> dealDatas(List<AllMedia.DataEntity> tmpData) {
        if (tmpData == null || tmpData.size() == 0) {
            return datas;
        }
        letters.clear();
        List<AllMedia.Authors> tmpAuthors = new ArrayList<>();
        for (AllMedia.DataEntity entity : tmpData) {
            //过滤rowNum = 0的,本页无数据.
            int rowNum = entity.getRowNum();
            if (rowNum > 0) {
                List<AllMedia.Authors> list = entity.getAuthors();
                // A letter is recorded even when its section's author list is empty.
                letters.add(entity.getIndex());
                letterMaps.put(entity.getIndex(), entity.getRowNum());
                if (list != null && list.size() > 0) {
                    tmpAuthors.addAll(list);
                    if (letters.size() > 0) {
                        fancyIndexer.setVisibility(View.VISIBLE);
                        String[] params = new String[letters.size()];
                        // Runs once per section that has authors, each time with all letters
                        // gathered so far. The last call therefore holds every letter up to the
                        // last section that has authors.
                        fancyIndexer.setParams(letters.toArray(params), MediaActivity.vp_content, 10, 10);
                    } else {
                        fancyIndexer.setVisibility(View.GONE);
                    }
                }
            }
        }
        if (tmpAuthors == null || tmpAuthors.size() == 0) {
            return datas;
        }

        datas.clear();
        datas.addAll(tmpAuthors);
        // This seeds the comparison with the last author's letter. If that letter is null, the
        // first non-null letter met in the loop takes its place.
        String tmpLetter = tmpAuthors.get(tmpAuthors.size() - 1).getLetter();

        for (int i = tmpAuthors.size() - 1; i >= 0; i--) {
            try {
                AllMedia.Authors author = tmpAuthors.get(i);
                if(author.getLetter() == null) {
                    // An author without a letter is dropped. This index is not yet shifted by any
                    // earlier insert, because all inserts so far were after it.
                    datas.remove(i);
                } else {
                    String currLetter = author.getLetter();
                    if (tmpLetter == null) {
                        tmpLetter = currLetter;
                    }
                    if (!tmpLetter.equals(currLetter)) {
                        // The header for the section just passed goes directly after it, in front
                        // of that section's first author.
                        datas.add(i + 1, tmpLetter);
                        tmpLetter = currLetter;
                    }
                    if (i == 0) {
                        datas.add(0, currLetter);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return datas;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(getActivity());
        // Closes the dialog if the fragment leaves before a load callback has dismissed it.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
