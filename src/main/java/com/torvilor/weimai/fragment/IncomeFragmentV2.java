/*
 * Shows the user's income summary and a line chart, and links to the withdrawal, detail and
 * frozen-income screens. Each resume sends two IncomeService requests without waiting for either
 * one. IncomeHandler stores the IncomeDTO and FrozenHandler the FrozenIncomeDTO, and both then
 * call refresh to fill the text views. Because the replies can arrive in either order, refresh
 * writes the main figures once incomeDto exists, and the frozen and drawable figures only once
 * both replies are present. The chart is drawn only from the income reply.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.FrozenIncomeActivity;
import com.torvilor.weimai.activity.UserIncomeActivity;
import com.torvilor.weimai.activity.WithdrawalRecordActivity;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.FrozenIncomeDTO;
import com.torvilor.weimai.dto.IncomeDTO;
import com.torvilor.weimai.dto.LineChart;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.PolygonLineView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class IncomeFragmentV2 extends BaseFragment {

    private LinearLayout chartLayout;
    private PolygonLineView polygonView;
    private TextView totalView;
    private TextView frozenView;
    private TextView selfView;
    private TextView shangbaoView;
    private TextView balanceView;
    private TextView parnerView;
    private TextView frozenAllView;
    private TextView drawAllView;


    /**
     * Latest replies; each is null until its request succeeds, and a failed request keeps the
     * previous value.
     */
    private IncomeDTO incomeDto;
    private FrozenIncomeDTO frozenDto;
    /**
     * Both handlers are created once per fragment and reused by the requests of every resume.
     */
    private MessageHandler incomeHandler = new IncomeHandler();
    private MessageHandler frozenHandler = new FrozenHandler();

    @Override
    public void onTabSelected(String tab) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_income_v2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two requests run independently, so the handlers and refresh must cope with either
        // reply arriving first.
        IncomeService.getIncome(incomeHandler, UserPrefs.getUserId(), UserPrefs.getUserToken());
        IncomeService.getFrozenIncome(frozenHandler, UserPrefs.getUserId(), UserPrefs.getUserToken());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleBar(view, "收益管理");
        TextView leftButton = (TextView) view.findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });


        totalView = (TextView) view.findViewById(R.id.income_total);
        frozenView = (TextView) view.findViewById(R.id.income_frozen_v2);
        selfView = (TextView) view.findViewById(R.id.income_self);
        shangbaoView = (TextView) view.findViewById(R.id.income_shangbao);
        balanceView = (TextView) view.findViewById(R.id.income_balance);
        parnerView = (TextView) view.findViewById(R.id.income_parner);

        polygonView = (PolygonLineView) view.findViewById(R.id.polyline);

        //提现入口
        view.findViewById(R.id.income_withdrawal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal opens only after the income reply has arrived, and passes its
                // balance; before that, the tap does nothing.
                if(incomeDto != null){
                    Intent intent = new Intent(getActivity(), UserIncomeActivity.class);
                    intent.putExtra("balance", incomeDto.getBalance());
                    startActivity(intent);
                }
            }
        });


        (selfView).setText(String.format(selfView.getText().toString(), "0.00"));
        (shangbaoView).setText(String.format(shangbaoView.getText().toString(), "0.00"));
        (parnerView).setText(String.format(parnerView.getText().toString(), "0.00"));

        chartLayout = (LinearLayout) view.findViewById(R.id.line_chart);
       //折线图入口
        chartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WithdrawalRecordActivity.class));
            }
        });

        view.findViewById(R.id.income_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WithdrawalRecordActivity.class));
            }
        });

        view.findViewById(R.id.income_frozen_v2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // frozenDto is passed as it stands, which is null if the frozen reply has not
                // arrived yet.
                Intent intent = new Intent(getActivity(), FrozenIncomeActivity.class);
                intent.putExtra("frozen",IncomeFragmentV2.this.frozenDto);
                startActivity(intent);
            }
        });

        frozenAllView = (TextView) view.findViewById(R.id.income_frozen_all);
        drawAllView = (TextView) view.findViewById(R.id.tv_draw_all);
    }
    class IncomeHandler extends MessageHandler {
        @Override
        public void onMessageReceived(Message msg) {
            // isAdded skips replies that arrive after the fragment is detached, when getResources
            // would throw IllegalStateException.
            if(isAdded()){
                incomeDto = (IncomeDTO) msg.obj;
                refresh();
                // This is the only call to drawChart, so the chart updates with the income reply
                // alone.
                drawChart(incomeDto.getData());
            }
        }

        @Override
        public void onMessageError(Message msg) {
            if(interceptLogout(getActivity(), msg)){

            }else{
            }
        }
    }
    class FrozenHandler extends MessageHandler {
        @Override
        public void onMessageReceived(Message msg) {

            // The frozen data is stored even when the fragment is detached; refresh itself checks
            // isAdded and that incomeDto exists.
            frozenDto = (FrozenIncomeDTO) msg.obj;
            refresh();
        }

        @Override
        public void onMessageError(Message msg) {

        }
    }

    private void refresh() {
        // Without incomeDto nothing is shown; frozen data that arrived first is kept until the
        // income reply triggers another refresh.
        if(!isAdded() || incomeDto == null) return ;
        double total = incomeDto.getTotal();
        double self = incomeDto.getWeimai();
        double shangbao = incomeDto.getShangbao();
        double ba = incomeDto.getBalance();
        double shangbao_recommend = incomeDto.getAllshangbao_recommend();

        totalView.setText(AppUtils.formatPrice(total));
        // The string resources are format patterns with one placeholder, which is filled with the
        // formatted amount.
        String slf = String.format(getResources().getString(R.string.income_self), AppUtils.formatPrice(self));
        selfView.setText(slf);
        String sbo = String.format(getResources().getString(R.string.income_shangbao), AppUtils.formatPrice(shangbao));
        shangbaoView.setText(sbo);
        String parners = String.format(getResources().getString(R.string.income_shangbao), AppUtils.formatPrice(shangbao_recommend));
        parnerView.setText(parners);
        balanceView.setText(AppUtils.formatPrice(ba));

        //冻结收益
        if(frozenDto != null){
            frozenView.setText(AppUtils.formatPrice(frozenDto.getAll()));
            //冻结收益
            double frozen = frozenDto.getG1() + frozenDto.getG2();
            frozenAllView.setText(AppUtils.formatPrice(frozen));

            // Drawable amount is total minus frozen minus balance; for example, total 100, g1 10,
            // g2 5 and balance 30 give 55.
            drawAllView.setText(AppUtils.formatPrice(total - frozen - ba));
        }
    }

    /**
     * Builds parallel label and value lists from the reply, then hands them to the chart with a
     * y-axis ceiling of 1.5 times the largest value.
     */
    private void drawChart(List<LineChart> data2) {
        // Null or empty data returns early and leaves the previous chart as it was.
        if(data2 == null || data2.size() == 0){
            return ;
        }
        List<String> data1 = new ArrayList<>();
        List<Double> data2_new = new ArrayList<>();
        // max starts at 1, so an all-zero or all-negative series still gets a ceiling of (int)(1 *
        // 1.5) = 1.
        float max = 1;
        for(int i = 0; i < data2.size(); i ++){
            LineChart chart = data2.get(i);
            float f = Float.valueOf(chart.getValue());
            if(f > max){
                max = f;
            }
            data1.add(chart.getName());
            // Values are rounded half-up to two decimals from the float's exact binary value; for
            // example, 2.675f is stored as about 2.67499995 and rounds to 2.67.
            data2_new.add(new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        }

        // The ceiling is cut to an int; for example, a max of 7.3 gives (int) 10.95 = 10.
        polygonView.setData(data1, data2_new, (int)(max * 1.5));
    }
}
