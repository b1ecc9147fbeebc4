/*
 * Process-wide holder for the engine's run state and root state, which start at NOT_START and
 * REFUSED. LocalServer and RootShell set these from background threads, so the fields are volatile
 * and each write is visible to every thread.
 */
package com.zalrezo.mobileanjian.ipc;

//root进程（脚本引擎）的状态
public class MQRunner {

    public enum State {
        NOT_START,
        STARTING,
        START_FAILED,
        IDLE,
        READY_TO_RUN,
        CRASH
    }

    public enum RootState {
        OBTAINED,
        ASKING,
        REFUSED
    }

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final MQRunner mInstance = new MQRunner();

    private volatile State mState = State.NOT_START;
    private volatile RootState mRootState = RootState.REFUSED;
    private volatile boolean mShot = false;     //是否已发送截图请求

    public static MQRunner getInstance() {
        return mInstance;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        this.mState = state;
    }

    public RootState getRootState() {
        return mRootState;
    }

    public void setRootState(RootState rootState) {
        this.mRootState = rootState;
    }

    public void setShot(boolean shot) {
        this.mShot = shot;
    }
}
