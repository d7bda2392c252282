/*
 * Adds a new coach car, or, when opened with isReadMode and a "data" bean, shows an existing car
 * for editing or deletion. The save and delete buttons lead to save, update or del, and each of
 * these calls Api_OrderCar. On success each posts MSG_SUCC to handler with a code of 1, 2 or 3.
 * The handler then calls CacheClean_GetCarinfo for the current user and ends the screen with that
 * code under "type", which the list screen reads in onActivityResult.
 */
package com.jx885.coach.ui.ordercar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilToast;

public class Activity_OrderCar_CarInfo_Add extends BaseActivity {
    public static final String TAG = Activity_OrderCar_CarInfo_Add.class.getSimpleName();

    private Api_OrderCar api;
    private EditText etCarName,etCarInfo,etNumPlate,etNumChassis;
    private CheckBox cbSupportOrder;
    private RadioButton cbKm2,cbKm3;
    /**
     * Set from the "isReadMode" extra; it switches initData to showing an existing car and makes
     * the save button call update().
     */
    private boolean isReadMode=false;
    /**
     * Starts as an empty bean for adding; it is replaced by the "data" extra, which read mode
     * relies on for the id and the field values.
     */
    private BeanCarInfo mBeanCarInfo=new BeanCarInfo();
    private Button btnSave,btnDel;
    /**
     * The only message code the handler acts on; msg.obj carries the outcome: 1 added, 2 updated,
     * 3 deleted.
     */
    private final int MSG_SUCC=11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ordercar_carinfo_add);
        // getBoolean yields false when the extra is missing, so a launch without "isReadMode"
        // opens in add mode.
        Bundle b=getIntent().getExtras();
        if(b!=null){
            isReadMode=b.getBoolean("isReadMode");
            mBeanCarInfo=(BeanCarInfo)b.getSerializable("data");
        }
        api = new Api_OrderCar(this);
        super.initActionbar();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        etCarName=(EditText)findViewById(R.id.carinfo_add_name);
        etCarInfo=(EditText)findViewById(R.id.carinfo_add_info);
        etNumPlate=(EditText)findViewById(R.id.carinfo_add_numberplate);
        etNumChassis=(EditText)findViewById(R.id.carinfo_add_numberchassis);
        cbKm2=(RadioButton)findViewById(R.id.carinfo_add_type_km2);
        cbKm3=(RadioButton)findViewById(R.id.carinfo_add_type_km3);
        cbSupportOrder=(CheckBox)findViewById(R.id.carinfo_add_reserve);
        btnSave=(Button)findViewById(R.id.carinfo_add_fixed);
        btnDel=(Button)findViewById(R.id.carinfo_add_del);

        btnSave.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        cbSupportOrder.setOnClickListener(this);
    }

    @Override
    public void initData() {
        if(isReadMode){
            // Plate, chassis and the support-booking box are locked in read mode. update() sends
            // only the id, name, memo and subject.
            etNumPlate.setEnabled(false);
            etNumChassis.setEnabled(false);
            cbSupportOrder.setEnabled(false);

            etCarName.setText(mBeanCarInfo.getName());
            etCarInfo.setText(mBeanCarInfo.getMemo());
            etNumPlate.setText(mBeanCarInfo.getNumberplate());
            etNumChassis.setText(mBeanCarInfo.getNumberChassis());
            cbSupportOrder.setChecked(mBeanCarInfo.getIsSupportOrder() == 1);
            btnSave.setText("保存修改");
            btnDel.setVisibility(View.VISIBLE);

            // Subject "3" checks the subject-3 radio; "2" and any other value, including null,
            // check subject 2.
            String kmType=mBeanCarInfo.getSubjects();
            if(TextUtils.equals(kmType,"2")){
                cbKm2.setChecked(true);
            } else if(TextUtils.equals(kmType,"3")){
                cbKm3.setChecked(true);
            } else {
                cbKm2.setChecked(true);
            }

            // Read mode titles the action bar with the car's name, while add mode uses a fixed
            // title.
            mActionBar.setText(mBeanCarInfo.getName(),"");

        } else {
            btnDel.setVisibility(View.GONE);
            mActionBar.setText("添加教练车","");
        }
    }

    /**
     * Handles messages posted after a successful request. The cast requires msg.obj to be an
     * Integer, which each sender passes through autoboxing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_SUCC){
                api.CacheClean_GetCarinfo(UserKeeper.getUserId(Activity_OrderCar_CarInfo_Add.this));
                Intent i=new Intent();
                i.putExtra("type",(Integer)msg.obj);
                overridePendingTransitionFinish(i);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        if(v==btnSave){
            if(isReadMode) {
                update();
            } else {
                save();
            }
            return;
        }
        if(v==btnDel){
            // Deletion asks first, with the plate as the dialog title. Only the confirm path calls
            // del; cancel does nothing.
            UtilDialog.MsgBox(this, mBeanCarInfo.getNumberplate(), "你确定要删除该教练车吗？", "删除", "算了", new UtilDialog.ResultOk() {
                @Override
                public void result() {
                   del();
                }
            }, new UtilDialog.ResultCancel() {
                @Override
                public void result() {

                }
            });
            return;
        }
    }

    /**
     * Name and memo are required, and an empty one shakes its field and stops before any request.
     * Plate and chassis may be empty. The subject sent is 2 when the subject-2 radio is checked
     * and 3 otherwise.
     */
    private void save(){
        final String carName=etCarName.getText().toString();
        final String carInfo=etCarInfo.getText().toString();
        final String Numberplate=etNumPlate.getText().toString();
        final String NumberChassis=etNumChassis.getText().toString();

        if(TextUtils.isEmpty(carName)){
            etCarName.startAnimation(AnimationUtils.loadAnimation(this,R.anim.shake_x));
            return;
        }
        if(TextUtils.isEmpty(carInfo)){
            etCarInfo.startAnimation(AnimationUtils.loadAnimation(this,R.anim.shake_x));
            return;
        }
        showProgDialog();
        api.SetCarinfo(carName,carInfo,Numberplate,NumberChassis,cbSupportOrder.isChecked(),cbKm2.isChecked()? 2:3, new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                // The dialog is hidden before the result is checked, so it closes on failure as
                // well as on success.
                hideProgDialog();
                if(!bean.isSuccess()){
                    UtilToast.showAlert(Activity_OrderCar_CarInfo_Add.this, bean.getErrInfo());
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_SUCC, 1));
                }
            }
        });
    }

    /**
     * Only the name is required here, so the memo may be cleared. The subject uses the same 2-or-3
     * rule as save.
     */
    private void update(){
        final String newName=etCarName.getText().toString();
        final String newMemo=etCarInfo.getText().toString();
        if(TextUtils.isEmpty(newName)){
            etCarName.startAnimation(AnimationUtils.loadAnimation(this,R.anim.shake_x));
            return;
        }
        showProgDialog();
        api.SetCarinfo(mBeanCarInfo.getID(),newName,newMemo,cbKm2.isChecked()? 2:3, new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                hideProgDialog();
                if(!bean.isSuccess()){
                    UtilToast.showAlert(Activity_OrderCar_CarInfo_Add.this, bean.getErrInfo());
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_SUCC, 2));
                }
            }
        });
    }

    /**
     * Removes the car by its id after the dialog confirms. A failure shows the server's message
     * and keeps the screen open.
     */
    private void del(){
        showProgDialog();
        api.DelCarinfo(mBeanCarInfo.getID(), new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                hideProgDialog();
                if (!bean.isSuccess()) {
                    UtilToast.showAlert(Activity_OrderCar_CarInfo_Add.this, bean.getErrInfo());
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_SUCC, 3));
                }
            }
        });
    }
}
