/*
 * Java wrapper around a native dispatch-switch library that is loaded when the class loads. Each
 * instance creates its native counterpart in the constructor and releases it in finalize().
 * getInstance() lazily builds one shared instance. The nested interface lists the callbacks a
 * delegate object implements.
 */
package com.pelvador.dispatchswitch;

public class DispatchSwitch extends JniObject {
    static {System.loadLibrary("PelvadorDispatchSwitch");}
    /**
     * Volatile, so the double-checked lock in getInstance() publishes only a fully constructed
     * instance to other threads.
     */
    private static volatile DispatchSwitch mDispatchSwitch;

    /**
     * getValue() gives each mode's int form, which matches the int parameter that Init takes.
     */
    public enum PelvaDorDispatchSwitchModel {
        kPelvaDorAutoSwitchOriginalResolutionModel(0),// 自动切换分辨率
        kPelvaDorNoSwitchOriginalResolutionModel(1),// 不切换分辨率

        ;
        private int _value;

        PelvaDorDispatchSwitchModel(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each building a native object.
     */
    public static DispatchSwitch getInstance() {
        if (mDispatchSwitch == null) {
            synchronized (DispatchSwitch.class) {
                if (mDispatchSwitch == null) {
                    mDispatchSwitch = new DispatchSwitch();
                }
            }
        }
        return mDispatchSwitch;
    }

    /**
     * The constructor is public, so instances besides the shared one can exist, each with its own
     * native object.
     */
    public DispatchSwitch() {
        this.NewDispatchSwitch();
    }

    private native void NewDispatchSwitch();

    /**
     * Native memory is released when the garbage collector finalizes the object, unless
     * DeleteDispatchSwitch is called directly first.
     */
    @Override
    protected void finalize() throws Throwable {
        DeleteDispatchSwitch();
        super.finalize();
    }

    public native void DeleteDispatchSwitch();

    public native void SetDelegate(Object obj);

    public native void SetPlayEvent(int events, String url);

    public native void Init(int Model);

    public native void Reset();

    public native String GetOriginalUrl();

    public native int SetDispatchData(String JsonString);
    
    public native int Start(String playUrl, String ticket);
    
    public native void Stop();
    
    public native void PushMsgInfo();

    public interface DispatchSwitchDelegate {
        String GetDispatchUrl();//获取调度地址用于HTTP请求
        String GetDefaultPlayUrls();//获取用于初始化的播放地址
        void OnStartWithUrl(String PlayUrl, String ticket);//调度完成后获取的播放地址及ticket
        int GetBufferTimeSec();//获取当前缓冲时间
        void OnStopPlay();
        void OnDispatchWithUrl(String Url);
        void OnSupportResolutions(String Resolutions);
        void OnPlayEvent(int playEvent,String msg);
    }
}
