/*
 * Ramps a layer's alpha and red, green and blue percents linearly from startValue to endValue over
 * a time window given in microseconds, applied on each run call.
 */
package com.lansosdk.box;

import android.view.View;

public class AlphaAnimation extends Animation{

    private float durationSec=1.0f;

    private long startUs;
    private long endUs;

    private float valueDelta;
    private float startValue;
    private float endValue;
    /***
     * 设置Alpha动画
     * 
     * @param startOffsetUs 动画开始的时间(单位:微秒)
     * @param duration 动画的持续时间(单位:微秒)
     * @param startValue 起始Alpha值,(0.0~1.0)
     * @param endValue 结束Alpha值,(0.0~1.0)
     */
    public AlphaAnimation(long startOffsetUs, long duration, float startValue, float endValue){
       
        // A non-positive duration leaves every field at its default.
        if(duration >0){
            this.startUs=startOffsetUs;
            this.endUs=this.startUs + duration;
            this.durationSec= duration/(float)1000000;
            this.valueDelta=endValue-startValue;
            
            this.startValue=startValue;
            this.endValue=endValue;
        }
    }
    
    @Override
    public void run(Layer parentLayer, long timeUs) {
        if(timeUs >=startUs){
            // Updates continue for 40 ms past the end, so a frame landing just after it still gets
            // the clamped end value.
            if(timeUs> (endUs+40000L) ){
                return;
            }
    		
            if(parentLayer ==null){
    			return ;
    		}
            if(autoVisible)
            	parentLayer.setVisibility(View.VISIBLE);
           
            // Linear interpolation in seconds. Example: 0 to 1 over 2 s, 0.5 s after start, gives
            // 0 + 1 / 2 * 0.5 = 0.25.
            float newAlphaValue=startValue+valueDelta/durationSec*((timeUs-startUs)/(float)1000000);

            // Clamps overshoot past endValue in the direction of change.
            if(valueDelta>0 && newAlphaValue>endValue){
            	newAlphaValue=endValue;
            }
            if(valueDelta<0 && newAlphaValue<endValue){
            	newAlphaValue=endValue;
            }
            
            // The same value goes to all three colour percents and to alpha.
            parentLayer.setRedPercent(newAlphaValue);
            parentLayer.setGreenPercent(newAlphaValue);
            parentLayer.setBluePercent(newAlphaValue);
            parentLayer.setAlphaPercent(newAlphaValue);
        }
    }
    
}
