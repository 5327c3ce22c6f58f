/*
 * Countdown helpers driven by one Handler that reposts Runnables every second. timeBegan counts
 * seconds down into a TextView as day, hour, minute and second text and calls a listener at the
 * end. mShakeTime runs a five-second get-ready countdown and then hands over to shakeTime, which
 * registers the accelerometer listener and counts the shake period down. After that countdown it
 * either reports the shake count in a dialog (trial) or saves it per id in SharedPreferences. The
 * shake flow reads static state of TestSensorActivity: zhongjie, IS_STOP and IS_STOP_TIME.
 */
package com.example.hikvision.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.TestSensorActivity;

import java.lang.ref.WeakReference;

public class TimerUtil {
    /**
     * Set to the wall-clock time in milliseconds each time mShakeTime starts a get-ready
     * countdown.
     */
    public static long CURRUNT_TIME = 0;
    /**
     * Bound to the looper of the thread that constructs TimerUtil, so it must be built on a looper
     * thread such as the UI thread, and every tick runs there.
     */
    private Handler handler = new Handler();
    public interface onCompleteListener{
        void onFinished();
    }

    /**
     * A Runnable that can be cancelled: after stop, the next tick ends the countdown without
     * notifying.
     */
    public interface MyRunnable extends Runnable{
        void stop();
    }
    /**
     * Splits a count of seconds into days, hours, minutes and seconds; for example 90061 gives
     * 1天01小时01分01秒. Values 1 to 9 get a leading zero, while a zero part prints as a single 0.
     */
    public static String fmt(long temp) {
        long day = temp / (24 * 60 * 60);
        long hour = (temp % (24 * 60 * 60)) / (60 * 60);
        long minute = (temp % (60 * 60)) / 60;
        long second = temp % 60;
        //三元运算符
        //0天00小时00分00秒
        return (day == 0?"0天":(day+"天"))+(hour==0?"0小时":(hour<10?"0"+hour+"小时":(hour+"小时")))+(minute==0?"0分":(minute<10?"0"+minute+"分":(minute+"分")))+(second==0?"0秒":(second<10?"0"+second+"秒":(second+"秒")));
    }

    /**
     * Each tick decrements first and then displays. With time 3 the view shows 2, 1 and 0 seconds
     * on the first three ticks, and the listener runs on the fourth, four seconds after the call.
     * If the TextView has been garbage collected, the chain stops without calling the listener.
     */
    public MyRunnable timeBegan(final long time, final TextView view, onCompleteListener listener) {
        MyRunnable runnable = new MyRunnable() {
            long ti = time;
            boolean isStop = false;
            // Held weakly so a pending tick does not keep the view alive.
            WeakReference<TextView> view_weak = new WeakReference<TextView>(view);
            @Override
            public void run() {
                if(ti <= 0){
                    if(listener != null && !isStop)
                        listener.onFinished();
                }else{
                    --ti;
                    final String s = fmt(ti);
                    TextView v = view_weak.get();
                    if(v != null){
                        v.setText(s);
                        handler.postDelayed(this, 1000);
                    }
                }

            }

            @Override
            public void stop() {
                // Setting ti to 0 ends the chain on the next tick, and isStop keeps that tick from
                // calling onFinished.
                ti = 0;
                isStop = true;
            }
        };
        handler.postDelayed(runnable, 1000);
        return runnable;
    }
    /**
     * Starts only when the captured isStopTime matches TestSensorActivity.IS_STOP_TIME, and each
     * tick checks this again.
     */
    private void shakeTime(final long time, final TextView view,final SensorManager sensorManager,final SensorEventListener sensorEventListener,
                           final TextView bt, final TestSensorActivity activity, final String id, final boolean isTry, final long isStopTime){
        Runnable runnable = new Runnable() {
            long ti = time;
            WeakReference<TextView> view_weak = new WeakReference<TextView>(view);

            @Override
            public void run() {
                // On a mismatch the tick does nothing and does not repost, so changing that static
                // value ends pending countdowns without the end-of-shake handling.
                if (isStopTime == TestSensorActivity.IS_STOP_TIME) {
                    --ti;
                    // With time 10 the view shows 10 at start, then 9 down to 1. The tenth tick,
                    // ten seconds in, runs the end-of-shake branch.
                    if (ti > 0) {
                        TextView v = view_weak.get();
                        if (v != null) {
                            v.setText(String.valueOf(ti));
                            handler.postDelayed(this, 1000);
                        }
                    } else {
                        if (isTry) {//如果是试摇，则不留存记录
                            try {
                                // Both branches stop the accelerometer, restore and hide the
                                // countdown view, and derive the count by halving zhongjie rounded
                                // up, so 5 gives 3.
                                sensorManager.unregisterListener(sensorEventListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            TextView v = view_weak.get();
                            if (v != null) {
                                v.setText(String.valueOf(time));
                                v.setVisibility(View.GONE);
                            }
                            // count is positive whenever zhongjie is at least 1. The message shows
                            // the same count.
                            int count = (TestSensorActivity.zhongjie + 1) / 2;
                            if (count > 0) {
                                DialogDiy dialogDiy = new DialogDiy();
                                dialogDiy.showNormalDialog(activity, "您一共摇动了" + count +  "次", null, null, null, null);
                            } else
                                activity.canShake();//设置可摇
                            // The end sound plays only while TestSensorActivity.IS_STOP is false,
                            // and the 400 ms sleep blocks the handler's thread before it starts.
                            if (!TestSensorActivity.IS_STOP) {
                                try {
                                    Thread.sleep(400);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Each end sound gets its own PlayMusic and SoundPool; playMusic
                                // plays it once loaded.
                                PlayMusic playMusic = new PlayMusic(activity, R.raw.shake_end);
                                playMusic.playMusic(R.raw.shake_end);
                            }
                        } else {
                            try {
                                sensorManager.unregisterListener(sensorEventListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            TextView v = view_weak.get();
                            if (v != null) {
                                v.setText(String.valueOf(time));
                                v.setVisibility(View.GONE);
                            }
                            int count = (TestSensorActivity.zhongjie + 1) / 2;
                            if (count > 0) {
                                // Stores the raw zhongjie value rather than the halved count, and
                                // only the first time this id finishes, because later calls find
                                // an entry and skip the write.
                                if (getIDFromSharedPreferences(activity, id).equals("-1"))//如果不存在，则存储起来
                                    setIDIntoSharedPreferences(activity, TestSensorActivity.zhongjie, id);
                                // bt is shown only for a nonzero result; with count 0 the activity
                                // is re-enabled for another shake instead.
                                bt.setVisibility(View.VISIBLE);
                            } else
                                activity.canShake();//设置可摇
                            if (!TestSensorActivity.IS_STOP) {
                                try {
                                    Thread.sleep(400);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                PlayMusic playMusic = new PlayMusic(activity, R.raw.shake_end);
                                playMusic.playMusic(R.raw.shake_end);
                            }
                        }

                    }
                }
            }
        };
        if(isStopTime == TestSensorActivity.IS_STOP_TIME) {
            // The accelerometer listener is registered only when shaking is not stopped and a
            // manager exists; the first tick comes one second after the starting value is shown.
            if (!TestSensorActivity.IS_STOP && sensorManager != null)
                sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(
                        Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            //开始倒计时，显示出来
            view.setText(String.valueOf(time));
            handler.postDelayed(runnable, 1000);
        }
    }
    /**
     * Shows the get-ready overlay and counts 5 down in shakeReady, showing 4, 3, 2 and 1 on the
     * first four ticks. On the fifth tick, five seconds in, it unregisters the sensor listener,
     * hides the overlay and starts shakeTime, which registers the listener again.
     */
    public void mShakeTime(final long time, final TextView view, final SensorManager sensorManager, final SensorEventListener sensorEventListener,
                           final TextView bt, final TestSensorActivity activity, final String id, final TextView shakeReady, final RelativeLayout readyBeganShake,boolean isTry,final long isStopTime){

        readyBeganShake.setVisibility(View.VISIBLE);
        CURRUNT_TIME = System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            int seconds = 5;
            WeakReference<TextView> view_weak = new WeakReference<TextView>(shakeReady) ;
            @Override
            public void run() {
                --seconds;
                if(seconds > 0) {
                    TextView v = view_weak.get();
                    if(v != null) {
                        v.setText(String.valueOf(seconds));
                        handler.postDelayed(this, 1000);
                    }
                }else{
                    try{
                        // If any step here throws, the exception is printed and the shake
                        // countdown does not start.
                        sensorManager.unregisterListener(sensorEventListener);//先停止监听器
                        //消失倒数动画
                        readyBeganShake.setVisibility(View.GONE);
                        shakeTime(time, view, sensorManager, sensorEventListener, bt, activity, id, isTry, isStopTime);//开始摇动计时
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        shakeReady.setText(String.valueOf(5));
        handler.postDelayed(runnable, 1000);
    }
    /**
     * Reads the userName string of the shakeCount preferences, laid out as a header segment
     * followed by $id$count| entries, and returns the text left after removing $id$ from the first
     * entry that contains it. Returns -1 when no entry matches.
     */
    public String getIDFromSharedPreferences(Activity activity, String id){
        SharedPreferences sp = activity.getSharedPreferences("shakeCount", Activity.MODE_PRIVATE);
        String ids = sp.getString("userName", "");
        if(ids != null){
            String[] idArr = ids.split("\\|");
            String id_c = "$"+id+"$";
            // Segment 0 is the header and is skipped. For example, splitting |$7$3| on the bar
            // gives an empty header and $7$3, so id 7 returns 3; split drops trailing empty
            // strings.
            for (int i = 1; i<idArr.length; i++){
                if(idArr[i].contains(id_c)){
                    return idArr[i].replace(id_c, "");
                }
            }
        }
        return "-1";
    }
    /**
     * Rebuilds the stored string with the header and every entry kept, replaces each entry
     * containing $id$ with $id$ followed by num, and appends an entry if none matched. Starting
     * from an empty string, id 7 and num 5 give |$7$5|.
     */
    public void setIDIntoSharedPreferences(Activity activity, int num, String id){
        SharedPreferences sp = activity.getSharedPreferences("shakeCount", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String ids = sp.getString("userName", "");
        if(ids != null) {
            String[] idArr = ids.split("\\|");
            String id_c = "$"+id+"$";
            StringBuilder sb = new StringBuilder();
            sb.append(idArr[0]).append("|");
            int i;
            boolean found = false;
            //循环id|id|id
            for (i = 1; i<idArr.length; i++){
                if(idArr[i].contains(id_c)){
                    //存在，则修改id对应的次数
                    found = true;
                    sb.append(id_c).append(num).append("|");
                }else{
                    sb.append(idArr[i]).append("|");
                }
            }
            if(!found){
                //不存在，则添加
                sb.append(id_c).append(num).append("|");
            }
            editor.putString("userName", sb.toString());
            // apply saves to memory at once and writes to disk in the background.
            editor.apply();
        }
    }


}
