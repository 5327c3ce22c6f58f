/*
 * Shows the user's passed seals from SDKApplication's user info in a horizontal list, lets the
 * user highlight one by tapping, and reports the chosen seal's id to the host activity when
 * confirm is called. The view is bound on the first onStart: initAllItem finds the views and
 * attaches the inner adapter, setAllItemClickListener wires taps to the adapter's selection, and
 * InitShowData fills mSealBeans. The adapter and confirm share mSealBeans and the adapter's
 * selectItem index, so a position means the same seal to both. The host activity must implement
 * OnSealHistoryListener, which onAttach checks.
 */
package cn.talreno.esign.sdk.view.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.view.HorizontalListView;
import cn.talreno.esign.sdk.R;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.bean.SealBean;
import cn.talreno.esign.sdk.presenter.SealHistoryPresenter;
import cn.talreno.esign.sdk.view.Activity.Interface.ISealHistoryView;

import java.util.ArrayList;
import java.util.List;

public class SealHistoryFragment extends BaseFragment implements ISealHistoryView {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnSealHistoryListener mListener;

    SealHistoryPresenter mPresenter;

    //region 控件声明
    protected HorizontalListView lvSeals;
    private ProgressBar mProgressBar;

    //endregion
    private HorizontalListViewAdapter mSealsAdapter;

    /**
     * Starts empty, so the adapter reports zero rows until InitShowData replaces this reference
     * with the pass-seal list. The adapter reads this field on every call, so the swap takes
     * effect on the next notifyDataSetChanged.
     */
    private List<SealBean> mSealBeans = new ArrayList<SealBean>();

    /**
     * Guards onStart so views are looked up, listeners set and data loaded once per fragment
     * instance, even if the fragment is stopped and started again.
     */
    private boolean mInitBaseItem = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SealHistoryFragment.
     */
    public static SealHistoryFragment newInstance(String param1, String param2) {
        SealHistoryFragment fragment = new SealHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SealHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is built through newInstance; otherwise both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        mPresenter=new SealHistoryPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_seal_history, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mInitBaseItem) {
            mInitBaseItem = true;
            //初始化所有控件对象
            initAllItem();
            //绑定其它事件
            setAllItemClickListener();
            //初始化显示数据
            InitShowData();
        }
    }

    /**
     * Needs getView() to return the layout inflated in onCreateView, which holds by onStart. The
     * adapter must be set here before InitShowData calls notifyDataSetChanged on it.
     */
    private void initAllItem() {
        mProgressBar=(ProgressBar)getView().findViewById(R.id.progressBar);
        lvSeals=(HorizontalListView) getView().findViewById(R.id.horizon_listview);
        mSealsAdapter = new HorizontalListViewAdapter(getActivity());
        lvSeals.setAdapter(mSealsAdapter);
    }

    /**
     * 设置所有控件的点击事件
     */
    private void setAllItemClickListener() {
        lvSeals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Storing the tapped position and then notifying makes getView repaint the visible
                // rows, so the old highlight is cleared and the new one drawn. For example,
                // tapping the third seal sets selectItem to 2.
                mSealsAdapter.setSelectItem(position);
                mSealsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化要显示的数据
     */
    public void InitShowData() {
        Log.d("sealdev123", "SDKApplication.getInstance().getUserinfo().getSeals().size()=" + SDKApplication.getInstance().getUserinfo().getSeals().size());
        Log.d("sealdev123", "SDKApplication.getInstance().getUserinfo().getSeals().size()=" + SDKApplication.getInstance().getUserinfo().getPassSeals().size());
        // Assigns the returned list directly. The adapter and confirm both read mSealBeans, so
        // this line decides what is shown and which seal each index maps to.
        mSealBeans=SDKApplication.getInstance().getUserinfo().getPassSeals();
        mSealsAdapter.notifyDataSetChanged();
    }

    /**
     * 具体逻辑
     */
    public void confirm(){
        // selectItem stays -1 until the first tap, so the toast asks the user to pick a seal. If
        // the listener was cleared by onDetach, nothing happens. Otherwise, with selectItem 2, the
        // id of mSealBeans.get(2) goes to onSelected.
        if (mSealsAdapter.selectItem==-1)
            SDKApplication.getInstance().midToast("请选择一个印章");
        else if(mListener!=null){
            SealBean seal = mSealBeans.get(mSealsAdapter.selectItem);
            int sealId = seal.getId();
            mListener.onSelected(sealId);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast: a host that does not implement OnSealHistoryListener gets a
            // ClassCastException naming the activity.
            mListener = (OnSealHistoryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSealHistoryListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so confirm stops reporting to an activity that is no longer attached.
        mListener = null;
    }


    public interface OnSealHistoryListener {
        public void onSelected(int sealId);
    }

    public class HorizontalListViewAdapter extends BaseAdapter {
        /**
         * -1 means nothing is selected; confirm and getView both compare against it.
         */
        private int selectItem=-1;

        private Context mContext;
        private LayoutInflater mInflater;

        public HorizontalListViewAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public void setSelectItem(int selectItem){
            this.selectItem=selectItem;
        }


        public int getCount() {
            return mSealBeans.size();
        }

        /**
         * Returns the position itself, not the SealBean; code that needs the seal reads mSealBeans
         * by index.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its ImageView cached in the tag only when no recycled view
            // is offered. Recycled rows reuse the cached ImageView.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_seal_history_item, null);
                holder.mImage = (ImageView) convertView
                        .findViewById(R.id.sealImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SealBean seal = mSealBeans.get(position);
            // When the seal URL is empty, no image is loaded and the ImageView is cleared.
            if (!StringUtils.isEmpty(seal.getSealurl()))
                SDKApplication.getInstance().loadImg(seal.getSealurl(), holder.mImage, getActivity());
            else {
                // Clearing matters because a recycled row would otherwise keep the previous seal's
                // image.
                holder.mImage.setImageDrawable(null);
                Log.d("sealdev", "印章sealurl为空");
            }
            // Both branches set a colour, so a row that was highlighted loses the gray when it is
            // reused for an unselected position.
            if (position==selectItem){
                convertView.setBackgroundColor(getResources().getColor(R.color.tv_background_gray));
            }else{
                convertView.setBackgroundColor(getResources().getColor(R.color.tv_translucent));
            }
            return convertView;
        }

    }

    /**
     * Holds the row's ImageView so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        private ImageView mImage;
    }
}
