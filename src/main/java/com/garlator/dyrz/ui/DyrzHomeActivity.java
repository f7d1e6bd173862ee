/*
 * Lists the verification methods named in the "items" JSON extra as a three-column grid and starts
 * the flow for the tapped entry. initializeData parses each {id, name} object, keeps only the ids
 * addAuthItem knows, and hands the list to ServiceAdapter with this activity as the click
 * listener. onItemClick maps ids to activities or to AuthAlipay/AuthEShiMin calls. Cancelling, or
 * a malformed extra, sends a DYRZResultBean with auth type 0 to the registered result callback and
 * closes all activities tracked by ActivityManager.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.adapter.ServiceAdapter;
import com.garlator.dyrz.api.AuthAlipay;
import com.garlator.dyrz.api.AuthEShiMin;
import com.garlator.dyrz.bean.ui.ServiceItemBean;
import com.garlator.dyrz.listener.MyItemClickListener;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DyrzHomeActivity extends BaseActivity implements MyItemClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Order follows the JSON array after unknown ids are dropped; adapter positions index directly
     * into this list.
     */
    private List<ServiceItemBean> mDataList;
    private ServiceAdapter mAdapter;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_dyrz_home"));
    }

    @Override
    protected void initializeViews() {

        showTitle("多源认证");
        // The back button is always shown here, and it reports cancel code "1" with an empty
        // token.
        left_back_btn.setVisibility(View.VISIBLE);
        left_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultCallBack("1", "认证取消", "");
            }
        });

        mRecyclerView = findViewById(MResource.getIdByName(this, "id", "dyrz_recycle_view"));
        // Three items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initializeData() {
        //添加到activity管理
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);

        mDataList = new ArrayList<ServiceItemBean>();

        try {
            String items = getIntent().getExtras().getString("items");
            // A malformed string or a missing "id"/"name" throws JSONException, so the catch
            // reports 3003 and the adapter is never set, even if some items were already added.
            JSONArray array = new JSONArray(items);
            for (int i = 0; i < array.length(); i++) {
                int id = array.getJSONObject(i).getInt("id");
                String name = array.getJSONObject(i).getString("name");
                addAuthItem(id, name);
            }
            mAdapter = new ServiceAdapter(mDataList);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(this);

        } catch (JSONException e) {
            resultCallBack("3003", "数据异常", "");
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter was given this same list, so its position matches the index here.
        ServiceItemBean itemBean = mDataList.get(position);
        if (itemBean != null) {
            // Ids 1, 6, 7 and 9 open their activities; 8 and 15 run their API helpers with this
            // activity as context; the listed other ids only show a toast.
            switch (itemBean.getId()) {
                case 1:
                    Intent intent1 = new Intent(this, AuthFaceIdActivity.class);
                    startActivity(intent1);
                    break;
                case 6:
                    Intent intent6 = new Intent(this, AuthMobileActivity.class);
                    startActivity(intent6);
                    break;
                case 7:
                    Intent intent7 = new Intent(this, AuthBankActivity.class);
                    startActivity(intent7);
                    break;
                case 8:
                    AuthAlipay alipay = new AuthAlipay();
                    alipay.authAlipay(this);
                    break;
                case 9:
                    Intent intent9 = new Intent(this, NFCActivity.class);
                    startActivity(intent9);
                    break;
                case 10:
                    T.showShort(this,"敬请期待!");
                    break;
                case 13:
                    T.showShort(this,"敬请期待!");
                    break;
                case 15:
                    AuthEShiMin eShiMin = new AuthEShiMin();
                    eShiMin.authEShiMin(this);
                    break;
                case 100:
                    T.showShort(this,"敬请期待!");
                    break;
                case 101:
                    T.showShort(this,"敬请期待!");
                    break;
                case 102:
                    T.showShort(this,"敬请期待!");
                    break;
                case 103:
                    T.showShort(this,"敬请期待!");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each known id gets an icon found by resource name; any other id is dropped silently.
     */
    private void addAuthItem(int id, String name) {
        switch (id) {
            case 1:
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_face")));
                break;
            case 6:
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_yys")));
                break;
            case 7:
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_yhk")));
                break;
            case 8:
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_alipay")));
                break;
            case 9:
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_eid")));
                break;
            case 15:
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_eshimin")));
                break;
            default:
                break;
        }

    }

    /**
     * Auth type 0 marks a result from this screen. The callback runs before closeAllActivity, so
     * the receiver is told before the whole flow, this screen included, is closed.
     */
    private void resultCallBack(String code, String msg, String token) {
        DYRZResultBean result = new DYRZResultBean();
        result.setCode(code);
        result.setMsg(msg);
        result.setAuthType(0);
        result.setToken(token);
        //回调接口
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(result);
        ActivityManager.getInstance().closeAllActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the entry under the same key used in initializeData, but only when finishing.
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }


}
