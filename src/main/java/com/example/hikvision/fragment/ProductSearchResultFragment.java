/*
 * Hosts a search-results page: it hides the layout's search view, sets the 搜索结果 title and embeds a
 * ShopProductListFragment in R.id.listlayout, passing on the gtype argument it received.
 */
package com.example.hikvision.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.hikvision.R;
import com.example.hikvision.huhq.fragment.BaseFragment;
import com.example.hikvision.manager.TitleManager;

import java.util.ArrayList;

public class ProductSearchResultFragment extends BaseFragment {

    private View view;
    private LinearLayout layout;

    public ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager mViewPager;
    private String mShopId = "";
    private String mShopTitleFull = "", mShopTitle = "", mShopPhone = "", mShopAddress = "", mShopUserId = "";
    private String mShopUserGrade = "", mShopAvatarUrl = "", mShopInfUrl = "";
    private int mgType = 0;
    private int mbType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_product_page, container, false);
        // getInt yields 0 when gtype is absent, and that value is forwarded to the embedded list.
        mgType = getArguments().getInt("gtype");
        initView(view);
        initTitle();
        // The child fragment manager restores its fragments after recreation, so the list is added
        // only while the container is still empty, which avoids a second copy.
        if (getChildFragmentManager().findFragmentById(R.id.listlayout) == null) {
        ShopProductListFragment npf = new ShopProductListFragment();
        Bundle bn = new Bundle();
        bn.putInt("gtype", mgType);
        npf.setArguments(bn);
        getChildFragmentManager().beginTransaction().add(R.id.listlayout, npf).commit();
        }
        return view;
    }

    @Override
    public void initTitle() {
        titleManager = new TitleManager(getActivity(), TitleManager.NavType.normal, null, view);
        titleManager.setText("搜索结果");

        // The back button is shown only when the host activity's toString contains
        // SupportFragmentActivity, which with the default toString means its class name does.
        if (getActivity().toString().contains("SupportFragmentActivity"))
        {
            titleManager.backBtn.setVisibility(View.VISIBLE);
            titleManager.backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips onBackPressed while the activity is already finishing, for example on
                    // a repeated tap.
                    if (!getActivity().isFinishing()) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.search).setVisibility(View.GONE);
    }
}
