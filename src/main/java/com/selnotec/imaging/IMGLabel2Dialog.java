/*
 * Shows a full-screen dialog in which the user picks an image label from several sources, reports
 * the choice through Callback.onText and then dismisses itself. On creation it restores a short
 * list of recently chosen labels from MMKV under "shuiyinLabel", loads the group tabs, and loads
 * the first page of recommended labels. Choosing a tab switches between the recommended list and
 * the selected group's paged label list. et_1 filters whichever of those is showing, while et_2
 * searches inside the selected group or supplies the name for a new label that createLabel posts
 * to the server. Picks from the server-backed lists, and newly created labels, pass through
 * setLocalData, which keeps the recent list in memory and in storage in step.
 */
package com.selnotec.imaging;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevan.workbench.R;
import com.dallevan.workbench.adapter.LabelAdapter;
import com.dallevan.workbench.adapter.LabelLocalAdapter;
import com.dallevan.workbench.adapter.LabelName2Adapter;
import com.dallevan.workbench.adapter.LabelSearchAdapter;
import com.dallevan.workbench.base.BaseObserver;
import com.dallevan.workbench.bean.label.LabelBean.Label2Bean;
import com.dallevan.workbench.bean.label.LabelGroupBean;
import com.dallevan.workbench.bean.shuiyin.UrlBean.Url2Bean;
import com.dallevan.workbench.net.RequestBodyUtil;
import com.dallevan.workbench.net.RetrofitClient;
import com.dallevan.workbench.util.MLog;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hw.common.bean.BaseListBean;
import com.hw.common.bean.BaseObjectBean;
import com.hw.common.utils.toastUtils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dialog is its own click listener for the header and panel controls and its own editor-action
 * listener for both text fields, so onClick and onEditorAction branch on the view id or the IME
 * action to decide what to do.
 */
public class IMGLabel2Dialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    private Context mContext;
    private Callback mCallback;

    private TextView tv_0, tv_jia, tv_fan;
    private ImageView iv_1,iv_delete;
    private EditText et_1,et_2;
    private SmartRefreshLayout smartrefreshlayout,smartrefreshlayout6,smartrefreshlayout5;
    private RecyclerView recyclerView, recyclerView2, recyclerView3,recyclerView5,recyclerView6;
    private LinearLayout ll_1, ll_2, ll_3, ll_4, ll_7;
    private RelativeLayout rl_1, rl_2,rl_4;
    private ConstraintLayout cl_1;
    /**
     * Labels of the currently selected group, filled page by page by getProduct and shown through
     * productAdapter.
     */
    private ArrayList<Label2Bean> mList = new ArrayList<>();
    /**
     * Recently chosen labels, at most five, newest first; mirrored as JSON in MMKV so they survive
     * between dialogs.
     */
    private ArrayList<Label2Bean> mList2= new ArrayList<>();
    /**
     * Recommended labels, filled page by page by getRecommend and shown through labelReAdapter.
     */
    private ArrayList<Label2Bean> mList5 = new ArrayList<>();
    /**
     * Results of the et_2 search inside the selected group, filled by getProduct2.
     */
    private ArrayList<Label2Bean> mList6 = new ArrayList<>();
    /**
     * Group tabs: a locally built entry with id "1" followed by the groups returned by
     * getLabelName.
     */
    private ArrayList<LabelGroupBean> mList3 = new ArrayList<>();
    private LabelAdapter productAdapter;
    private LabelLocalAdapter labelLocalAdapter;
    private LabelAdapter labelReAdapter;
    private LabelSearchAdapter labelsearchAdapter;
    private LabelName2Adapter labelName2Adapter;
    /**
     * Page counters for mList, mList6 and mList5 respectively; each is reset to 1 on a refresh and
     * incremented before a load-more request, and pages are always requested ten items at a time.
     */
    private int pageNum = 1;
    private int pageNum2 = 1;
    private int pageNum5 = 1;
    /**
     * Trimmed text of et_1, sent as the "name" filter by getParam.
     */
    private String codeName = "";
    /**
     * Trimmed text of et_2, used both as the search filter in getParam2 and as the name of a label
     * made by createLabel.
     */
    private String codeName2 = "";
    /**
     * Stays null until a group other than id "1" is tapped, and is not cleared when the user goes
     * back to that tab; getParam and getParam2 add it to requests only when it is non-null and
     * non-empty.
     */
    private String imageLabelGroupId = null;
    /**
     * 0 while the id "1" tab is active and 1 while a real group is active; the text, search and
     * delete handlers use it, together with ll_2 being visible, to pick between getProduct and
     * getRecommend.
     */
    private int groupSelected = 0;
    private int mPreviousKeyboardHeight = -1;

    /**
     * The layout is set here rather than in onCreate, and the window is stretched to match its
     * parent in both directions so the dialog fills the screen under the ImageTextDialog style.
     */
    public IMGLabel2Dialog(Context context, Callback callback) {
        super(context, R.style.ImageTextDialog);
        mContext = context;
        setContentView(R.layout.image_label2_dialog);
        mCallback = callback;
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }

    /**
     * Binds views, restores the recent list, wires four lists, two text fields and three refresh
     * layouts, then starts the group and recommendation requests; the views must be bound before
     * any listener or request callback touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_0 = findViewById(R.id.tv_0);
        tv_fan = findViewById(R.id.tv_fan);
        tv_jia = findViewById(R.id.tv_jia);
        iv_1 = findViewById(R.id.iv_1);
        et_1 = findViewById(R.id.et_1);
        et_2 = findViewById(R.id.et_2);
        iv_delete = findViewById(R.id.iv_delete);
        smartrefreshlayout = findViewById(R.id.smartrefreshlayout);
        smartrefreshlayout6 = findViewById(R.id.smartrefreshlayout6);
        smartrefreshlayout5 = findViewById(R.id.smartrefreshlayout5);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView2 = findViewById(R.id.recyclerView2);
        recyclerView3 = findViewById(R.id.recyclerView3);
        recyclerView5 = findViewById(R.id.recyclerView5);
        recyclerView6 = findViewById(R.id.recyclerView6);
        ll_1 = findViewById(R.id.ll_1);
        ll_2 = findViewById(R.id.ll_2);
        ll_3 = findViewById(R.id.ll_3);
        ll_4 = findViewById(R.id.ll_4);
        ll_7 = findViewById(R.id.ll_7);
        rl_1 = findViewById(R.id.rl_1);
        rl_2 = findViewById(R.id.rl_2);
        rl_4 = findViewById(R.id.rl_4);
        cl_1 = findViewById(R.id.cl_1);

        // An empty string, which is also what iv_1 writes, means there is no saved history, so the
        // recent-list panel stays in its layout default.
        String string = MMKV.defaultMMKV().decodeString("shuiyinLabel", "");
        if (!string.equals("")) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Label2Bean>>() {
            }.getType();
            // mList2 is replaced rather than filled, so this has to run before labelLocalAdapter
            // is built from mList2 below; built earlier, the adapter would hold the old empty
            // list.
            mList2 = gson.fromJson(string, type);
            rl_1.setVisibility(View.VISIBLE);
            recyclerView2.setVisibility(View.VISIBLE);
        }

        labelName2Adapter = new LabelName2Adapter(R.layout.recycler_productname3_item, mList3);
        recyclerView3.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView3.setAdapter(labelName2Adapter);
        recyclerView3.setItemAnimator(new DefaultItemAnimator());
        // Tapping a tab records it in the adapter, redraws the row, and switches the visible
        // panel; only real groups trigger a fresh first-page getProduct request.
        labelName2Adapter.setOnItemClickListener((adapter, view, position) -> {
            labelName2Adapter.setP(position);
            labelName2Adapter.notifyDataSetChanged();
            // The entry with id "1" is the one added by getLabelName, so this branch shows the
            // recommendation panel instead of querying a group.
            if (mList3.get(position).getId().equals("1")) {
                groupSelected = 0;
                ll_1.setVisibility(View.VISIBLE);
                rl_2.setVisibility(View.GONE);
            } else {
                groupSelected = 1;
                ll_1.setVisibility(View.GONE);
                rl_2.setVisibility(View.VISIBLE);
                ll_2.setVisibility(View.VISIBLE);
                ll_4.setVisibility(View.GONE);
                // Groups whose groupType is 1 hide cl_1, the entry point to the et_2 search panel;
                // every other type shows it.
                cl_1.setVisibility(mList3.get(position).getGroupType() == 1 ? View.GONE : View.VISIBLE);
                imageLabelGroupId = mList3.get(position).getId();
                getProduct(true);
            }
        });

        // Wraps recent labels across rows with a flexbox layout, so as many chips as fit appear on
        // each line.
        labelLocalAdapter = new LabelLocalAdapter(R.layout.recycler_productlocal_item, mList2);
        recyclerView2.setLayoutManager(new FlexboxLayoutManager(getContext(), FlexDirection.ROW, FlexWrap.WRAP));
        recyclerView2.setAdapter(labelLocalAdapter);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        // A recent label is already in mList2, so it is returned directly without calling
        // setLocalData and the stored order is left unchanged.
        labelLocalAdapter.setOnItemClickListener((adapter, view, position) -> {
            mCallback.onText(new Url2Bean(mList2.get(position).getId(), mList2.get(position).getName()));
            dismiss();
        });

        productAdapter = new LabelAdapter(R.layout.recycler_product_item, mList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(productAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // setLocalData runs before the callback so the pick is saved even if the callback's owner
        // reacts to it immediately; the same pattern is used for labelReAdapter and
        // labelsearchAdapter below.
        productAdapter.setOnItemClickListener((adapter, view, position) -> {
            setLocalData(mList.get(position));
            mCallback.onText(new Url2Bean(mList.get(position).getId(), mList.get(position).getName()));
            dismiss();
        });

        labelReAdapter = new LabelAdapter(R.layout.recycler_product_item, mList5);
        recyclerView5.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView5.setAdapter(labelReAdapter);
        recyclerView5.setItemAnimator(new DefaultItemAnimator());
        labelReAdapter.setOnItemClickListener((adapter, view, position) -> {
            setLocalData(mList5.get(position));
            mCallback.onText(new Url2Bean(mList5.get(position).getId(), mList5.get(position).getName()));
            dismiss();
        });

        labelsearchAdapter = new LabelSearchAdapter(R.layout.recycler_product_item2, mList6);
        recyclerView6.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView6.setAdapter(labelsearchAdapter);
        recyclerView6.setItemAnimator(new DefaultItemAnimator());
        labelsearchAdapter.setOnItemClickListener((adapter, view, position) -> {
            setLocalData(mList6.get(position));
            mCallback.onText(new Url2Bean(mList6.get(position).getId(), mList6.get(position).getName()));
            dismiss();
        });

        et_1.setOnEditorActionListener(this);
        // Each keystroke in et_1 starts a new first-page request, so results follow the text as it
        // is typed.
        et_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
                codeName = s.toString().trim();
                // The group list is queried only when a real group is active and its list panel
                // ll_2 is on screen; in every other state, including while the et_2 panel is open,
                // the recommended list is refreshed instead.
                if (groupSelected == 1 && ll_2.getVisibility() == View.VISIBLE) {
                    getProduct(true);
                } else {
                    getRecommend(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_2.setOnEditorActionListener(this);
        et_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_1.getText().toString().trim().length() > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
                // An empty et_2 sends no request, so clearing the field leaves the last search
                // results as they were.
                codeName2 = s.toString().trim();
                if (codeName2.length() > 0) {
                    getProduct2(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Pull-to-refresh on each layout reloads page 1 of its own list, and load-more fetches the
        // next page only when the list looks full.
        smartrefreshlayout.setOnRefreshListener(refreshLayout -> getProduct(true));
        smartrefreshlayout.setOnLoadMoreListener(refreshLayout -> {
            // With pageNum 1, ten loaded items meet 1 * 10, so page 2 is requested; seven items
            // fall short, meaning the last page was partial, so the spinner is stopped without a
            // request. The same rule applies to mList5 and mList6.
            if (mList.size() >= pageNum * 10) {
                getProduct(false);
            } else {
                smartrefreshlayout.finishLoadMore();
            }
        });
        smartrefreshlayout5.setOnRefreshListener(refreshLayout -> getRecommend(true));
        smartrefreshlayout5.setOnLoadMoreListener(refreshLayout -> {
            if (mList5.size() >= pageNum5 * 10) {
                getRecommend(false);
            } else {
                smartrefreshlayout5.finishLoadMore();
            }
        });
        smartrefreshlayout6.setOnRefreshListener(refreshLayout -> getProduct2(true));
        smartrefreshlayout6.setOnLoadMoreListener(refreshLayout -> {
            if (mList6.size() >= pageNum2 * 10) {
                getProduct2(false);
            } else {
                smartrefreshlayout6.finishLoadMore();
            }
        });

        tv_0.setOnClickListener(this);
        iv_1.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        cl_1.setOnClickListener(this);
        tv_fan.setOnClickListener(this);
        tv_jia.setOnClickListener(this);
        // The group tabs and the first recommendation page are requested in parallel, and each
        // fills its own list when it returns.
        getLabelName();
        getRecommend(true);
    }

    /**
     * Routes each click by view id; an id with no matching branch does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_0) {
            dismiss();
        } else if (id == R.id.iv_delete) {
            // Clearing et_1 also fires its TextWatcher, so the list reloads from there as well as
            // from the explicit call below.
            et_1.setText("");
            codeName = "";
            if (groupSelected == 1 && ll_2.getVisibility() == View.VISIBLE) {
                getProduct(true);
            } else {
                getRecommend(true);
            }
        } else if (id == R.id.iv_1) {
            // Clears the recent list in memory, hides its panel and overwrites the stored JSON
            // with an empty string, which onCreate treats as no history.
            mList2.clear();
            rl_1.setVisibility(View.GONE);
            recyclerView2.setVisibility(View.GONE);
            MMKV.defaultMMKV().encode("shuiyinLabel", "");
        } else if (id == R.id.cl_1) {
            // Opens the et_2 panel in place of ll_2: the field is emptied first, focused, and then
            // the soft keyboard is shown for it.
            et_2.setText("");
            et_2.requestFocus();
            ll_2.setVisibility(View.GONE);
            ll_4.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) et_2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_2, 0);
        } else if (id == R.id.tv_fan) {
            // Returns from the et_2 panel to the group list and toggles the soft keyboard, which
            // closes it when it is open.
            ll_4.setVisibility(View.GONE);
            ll_2.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (id == R.id.tv_jia) {
            createLabel();
        }
    }


    /**
     * Shared by et_1 and et_2: a search action reruns the et_1 query, and a done action creates a
     * label from the et_2 text.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideInputMethod();
            // The field is read again here rather than relying on codeName, so the query matches
            // exactly what is in et_1 when search is pressed.
            codeName = et_1.getText().toString().trim();
            if (groupSelected == 1 && ll_2.getVisibility() == View.VISIBLE) {
                getProduct(true);
            } else {
                getRecommend(true);
            }
            // Returning false lets the system continue its default handling of the action, such as
            // closing the keyboard on done.
            return false;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            createLabel();
        }
        return false;
    }

    /**
     * Posts a new label named by codeName2 to the current group; on success the server's returned
     * label is saved to the recent list, handed to the callback, and the dialog closes.
     */
    private void createLabel() {
        Map<String, Object> paramsMap = new HashMap<>();
        // imageLabelGroupId can still be null here if no real group was tapped, and it is put into
        // the map as is.
        paramsMap.put("imageLabelGroupId", imageLabelGroupId);
        paramsMap.put("name", codeName2);
        RetrofitClient.getInstance().getSysApi().imageLabelCreate(RequestBodyUtil.getRequestBody2(paramsMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Label2Bean>() {
                    @Override
                    protected void onSuccees(BaseObjectBean<Label2Bean> baseBean) throws Exception {
                        // The label returned by the server is used, not the typed text, so the
                        // callback receives the id assigned by the server.
                        setLocalData(baseBean.getData());
                        mCallback.onText(new Url2Bean(baseBean.getData().getId(), baseBean.getData().getName()));
                        dismiss();
                    }

                    @Override
                    protected void onSuccees(String responseString) throws Exception {
                    }

                    @Override
                    protected void onFailure(BaseObjectBean<Label2Bean> baseBean) throws Exception {
                        // A reply that the server rejects shows its message as a toast and keeps
                        // the dialog open so the user can edit the name.
                        ToastUtil.show(mContext, baseBean.getMsg());
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) throws Exception {

                    }
                });
    }

    /**
     * Loads one page of et_2 search results into mList6; showLoading true starts over at page 1,
     * false moves to the next page.
     */
    private void getProduct2(boolean showLoading) {
        if (showLoading) {
            pageNum2 = 1;
        } else {
            pageNum2++;
        }

        RetrofitClient.getInstance().getSysApi().labelTipsPageList(RequestBodyUtil.getRequestBody2(getParam2()), pageNum2, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseListBean<Label2Bean>>() {
                    @Override
                    protected void onSuccees(BaseObjectBean<BaseListBean<Label2Bean>> baseBean) throws Exception {
                        // Both spinners are stopped on every outcome so the layout never stays
                        // stuck in refreshing or loading.
                        smartrefreshlayout6.finishRefresh();
                        smartrefreshlayout6.finishLoadMore();
                        // Only a first-page load clears the list; a load-more appends, so an empty
                        // later page keeps what was already shown.
                        if (showLoading) {
                            mList6.clear();
                        }
                        if (baseBean.getData() != null && baseBean.getData().getList() != null && baseBean.getData().getList().size() > 0) {
                            mList6.addAll(baseBean.getData().getList());
                        }

                        // The adapter is told the search term so it can use it when drawing rows,
                        // and the layout is hidden when nothing matched.
                        if (mList6.size() > 0) {
                            labelsearchAdapter.setName(codeName2);
                            labelsearchAdapter.setNewData(mList6);
                            smartrefreshlayout6.setVisibility(View.VISIBLE);
                        } else {
                            smartrefreshlayout6.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onSuccees(String responseString) throws Exception {
                    }

                    @Override
                    protected void onFailure(BaseObjectBean<BaseListBean<Label2Bean>> baseBean) throws Exception {
                        smartrefreshlayout6.finishRefresh();
                        smartrefreshlayout6.finishLoadMore();
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) throws Exception {
                        smartrefreshlayout6.finishRefresh();
                        smartrefreshlayout6.finishLoadMore();
                    }
                });
    }

    /**
     * Fetches the first ten label groups once, using the et_1 filter without a group id, and fills
     * the tab row.
     */
    private void getLabelName() {
        RetrofitClient.getInstance().getSysApi().labelGroupPageList(RequestBodyUtil.getRequestBody2(getParam(false)), 1, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseListBean<LabelGroupBean>>() {
                    @Override
                    protected void onSuccees(BaseObjectBean<BaseListBean<LabelGroupBean>> baseBean) throws Exception {
                        if (baseBean.getData() != null && baseBean.getData().getList() != null && baseBean.getData().getList().size() > 0) {
                            // The local tab with id "1" is added only when the server returns at
                            // least one group, so with no groups the tab row stays empty.
                            LabelGroupBean labelGroupBean = new LabelGroupBean();
                            labelGroupBean.setId("1");
                            labelGroupBean.setName("推荐");
                            mList3.add(labelGroupBean);
                            mList3.addAll(baseBean.getData().getList());
                            labelName2Adapter.setNewData(mList3);
                        }
                    }

                    @Override
                    protected void onSuccees(String responseString) throws Exception {
                    }

                    @Override
                    protected void onFailure(BaseObjectBean<BaseListBean<LabelGroupBean>> baseBean) throws Exception {
                        // Failures are only logged; the tab row is then left empty.
                        MLog.INSTANCE.v("标签组e", baseBean);
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) throws Exception {
                        MLog.INSTANCE.v("标签组e", e.getMessage());
                    }
                });
    }

    /**
     * Loads one page of the selected group's labels into mList, following the same page and clear
     * rules as getProduct2.
     */
    private void getProduct(boolean showLoading) {
        if (showLoading) {
            pageNum = 1;
        } else {
            pageNum++;
        }

        RetrofitClient.getInstance().getSysApi().labelPageList(RequestBodyUtil.getRequestBody2(getParam(true)), pageNum, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseListBean<Label2Bean>>() {
                    @Override
                    protected void onSuccees(BaseObjectBean<BaseListBean<Label2Bean>> baseBean) throws Exception {
                        smartrefreshlayout.finishRefresh();
                        smartrefreshlayout.finishLoadMore();
                        if (showLoading) {
                            mList.clear();
                        }
                        if (baseBean.getData() != null && baseBean.getData().getList() != null && baseBean.getData().getList().size() > 0) {
                            mList.addAll(baseBean.getData().getList());
                        }
                        // An empty result hides the list and shows ll_3 in its place, so the user
                        // sees that panel rather than a blank area.
                        if (mList.size() > 0) {
                            productAdapter.setNewData(mList);
                            smartrefreshlayout.setVisibility(View.VISIBLE);
                            ll_3.setVisibility(View.GONE);
                        } else {
                            smartrefreshlayout.setVisibility(View.GONE);
                            ll_3.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onSuccees(String responseString) throws Exception {
                    }

                    @Override
                    protected void onFailure(BaseObjectBean<BaseListBean<Label2Bean>> baseBean) throws Exception {
                        smartrefreshlayout.finishRefresh();
                        smartrefreshlayout.finishLoadMore();
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) throws Exception {
                        smartrefreshlayout.finishRefresh();
                        smartrefreshlayout.finishLoadMore();
                    }
                });
    }

    /**
     * Loads one page of recommended labels into mList5, filtered by the et_1 text but never by
     * group.
     */
    private void getRecommend(boolean showLoading) {
        if (showLoading) {
            pageNum5 = 1;
        } else {
            pageNum5++;
        }

        RetrofitClient.getInstance().getSysApi().recommendLabelPageList(RequestBodyUtil.getRequestBody2(getParam(false)), pageNum5, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseListBean<Label2Bean>>() {
                    @Override
                    protected void onSuccees(BaseObjectBean<BaseListBean<Label2Bean>> baseBean) throws Exception {
                        smartrefreshlayout5.finishRefresh();
                        smartrefreshlayout5.finishLoadMore();
                        if (showLoading) {
                            mList5.clear();
                        }
                        if (baseBean.getData() != null && baseBean.getData().getList() != null && baseBean.getData().getList().size() > 0) {
                            mList5.addAll(baseBean.getData().getList());
                        }

                        // The list and its rl_4 panel are shown or hidden together, so an empty
                        // result removes the whole recommendation block.
                        if (mList5.size() > 0) {
                            labelReAdapter.setNewData(mList5);
                            recyclerView5.setVisibility(View.VISIBLE);
                            rl_4.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView5.setVisibility(View.GONE);
                            rl_4.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onSuccees(String responseString) throws Exception {
                    }

                    @Override
                    protected void onFailure(BaseObjectBean<BaseListBean<Label2Bean>> baseBean) throws Exception {
                        MLog.INSTANCE.v("推荐标签", baseBean);
                        smartrefreshlayout5.finishRefresh();
                        smartrefreshlayout5.finishLoadMore();
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) throws Exception {
                        MLog.INSTANCE.v("推荐标签", e.getMessage());
                        smartrefreshlayout5.finishRefresh();
                        smartrefreshlayout5.finishLoadMore();
                    }
                });
    }

    /**
     * Adds a chosen label to the front of the recent list unless one with the same id is already
     * there; a duplicate is neither moved nor saved again.
     */
    private void setLocalData(Label2Bean watermarkBean) {
        boolean isAdd = true;
        for (int i = 0; i < mList2.size(); i++) {
            if (mList2.get(i).getId().equals(watermarkBean.getId())) {
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            // Caps the list at five: with five entries, index 4 is removed, leaving four, and the
            // insert at index 0 brings it back to five.
            if (mList2.size() > 4) {
                mList2.remove(4);
            }
            mList2.add(0, watermarkBean);
            // The whole list is written after each change, so storage always matches the in-memory
            // order.
            MMKV.defaultMMKV().encode("shuiyinLabel", new Gson().toJson(mList2));
        }
    }

    /**
     * Builds the filter for the label, group and recommendation requests; b adds the group filter
     * and is true only for getProduct.
     */
    private Map<String, Object> getParam(boolean b) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("enabled", 1);
        paramsMap.put("name", codeName);
        // With b true, group id "12" and an empty name, the map gets imageLabelGroupId "12" and
        // standardLabel 1; once a name is typed, standardLabel is left out and only the name
        // filters.
        if (b && imageLabelGroupId != null && !imageLabelGroupId.equals("")) {
            paramsMap.put("imageLabelGroupId", imageLabelGroupId);
            if (codeName.length() == 0) {
                paramsMap.put("standardLabel", 1);
            }
        }
        ArrayList<String> appArrayList = new ArrayList<>();
        // Every request is scoped to the single scene held in IMGEditActivity.scene, sent as a
        // one-item list.
        appArrayList.add(IMGEditActivity.scene);
        paramsMap.put("applyScenes", appArrayList);
        return paramsMap;
    }

    /**
     * Same as getParam with b true, except that it filters by codeName2 and never adds
     * standardLabel.
     */
    private Map<String, Object> getParam2() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("enabled", 1);
        paramsMap.put("name", codeName2);
        if (imageLabelGroupId != null && !imageLabelGroupId.equals("")) {
            paramsMap.put("imageLabelGroupId", imageLabelGroupId);
        }
        ArrayList<String> appArrayList = new ArrayList<>();
        appArrayList.add(IMGEditActivity.scene);
        paramsMap.put("applyScenes", appArrayList);
        return paramsMap;
    }

    /**
     * 隐藏虚拟键盘
     */
    private void hideInputMethod() {
        // toggleSoftInput flips the keyboard's state instead of hiding it outright, so it closes
        // the keyboard only when it is shown.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void setLayout(final int orientation) {
        
    }


    /**
     * Receives the chosen label as a Url2Bean built from its id and name; it is called once per
     * pick, just before the dialog dismisses.
     */
    public interface Callback {
        void onText(Url2Bean text);
    }

}
