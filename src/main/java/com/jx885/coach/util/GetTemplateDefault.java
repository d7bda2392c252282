/*
 * Requests the default reservation template through Api_OrderCar as soon as it is constructed,
 * then reduces the returned time slots to per-session capacity totals. The Result callback
 * receives code 0 with a filled BeanReserveDate, 1 with null when the request fails, or 2 with
 * null when the data is not a JSONArray or parses to an empty list. The object keeps no state; all
 * work happens inside the API callback.
 */
package com.jx885.coach.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanReserveDate;
import com.jx885.coach.bean.BeanTimeList;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

/** 
 * 获取模板后对模板处理
 */
public class GetTemplateDefault {

    /**
     * code is 0 for success, 1 for a failed request and 2 for missing or empty template data;
     * mReserveTemplater is non-null only with code 0.
     */
    public interface Result{
        public void result(int code,BeanReserveDate mReserveTemplater);
    }

    public GetTemplateDefault(Context mContext, final Result mResult) {
        new Api_OrderCar(mContext).GetReserveTemplateDefault(false, new ApiRequest() {
            
            @Override
            public void onResult(BeanRequest beanRequest) {
                if(!beanRequest.isSuccess()){
                    mResult.result(1, null);
                }else{
                    // The data must be a JSONArray; its JSON text is parsed by Gson into a
                    // BeanTimeList list.
                    if (!(beanRequest.getData() instanceof JSONArray)) {
                        mResult.result(2, null);
                    } else {
                        Type type = new TypeToken<ArrayList<BeanTimeList>>() {}.getType();
                        ArrayList<BeanTimeList> mReserveTemplater = new Gson().fromJson(beanRequest.getData().toString(), type);
                        if (mReserveTemplater == null || mReserveTemplater.size() <= 0) {
                            mResult.result(2, null);
                        } else {

                            BeanReserveDate mSession = new BeanReserveDate();
                            // Each slot's limit is added to its session's total: timeArea 1
                            // morning, 2 afternoon, 3 evening, and any other value is skipped.
                            // Example: two morning slots with limits 4 and 6 add 10 to the morning
                            // total.
                            for (BeanTimeList time : mReserveTemplater) {
                                if (time.getTimeArea() == 1) {
                                    mSession.setMorningAllCount(mSession.getMorningAllCount() + time.getLimitUserCount());
                                } else if (time.getTimeArea() == 2) {
                                    mSession.setAftermoonAllCount(mSession.getAftermoonAllCount() + time.getLimitUserCount());
                                } else if (time.getTimeArea() == 3) {
                                    mSession.setEveningAllCount(mSession.getEveningAllCount() + time.getLimitUserCount());
                                }
                            }
                            
                            mResult.result(0, mSession);
                        }
                    }
                }
            }
        });
    }

}
