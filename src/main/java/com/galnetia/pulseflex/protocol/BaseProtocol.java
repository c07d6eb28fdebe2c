/*
 * Base for one device command: a subclass names its ProtocolId and writes the request body, and
 * this class runs the steps around that. createRequest copies the cmd and subsys ids out of
 * getProtocolId, clears the caller's pool buffer and then calls onCreateRequest. parseResponse
 * passes the reply, a list of strings, to onParseResponseList. Both catch any exception, log it
 * and return false instead of throwing, so a subclass rejects a request or reply just by throwing.
 * send hands the object itself to the SLLedCtrlSocketManager singleton, and SLLedCtrlManager sets
 * the src and send ip on it beforehand.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.pulseflex.utils.SLLog;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 协议自己定死的头部长度  17字节
 * 
 */

public abstract class BaseProtocol {

    
    /**
     * getTimeOut returns this value unless a subclass overrides it; the two status query protocols
     * override it with 100.
     */
    public static final int DEFAULT_TIMEOUT = 6000;
    public static final int DEFAULT_SEND_COUNT = 1;
    
    protected String mDestIp ;    

    protected String mSendIp ;

    protected String mSrcIp;
    /**
     * 要发送的总包数
     */
    protected int mIpSum;
    /**
     * 开始发送从0开始 0,1,2,3 并不是真实的监听ip
     */
    protected int mExcuteIpNo;
    protected List<String> mIpList;
    protected int mCmdId;
    protected int mSubsysId;

    private static final String TAG = BaseProtocol.class.getSimpleName();
    /**
     * 基本请求的头部长度
     */
    public static final int REQUEST_DEFAULT_LENGTH = 17;
    /**
     * 包长度
     */
    protected int mPackageLen;
    /**
     * 头部长度
     */
    private int mHeadLen;
    /**
     * setSendCount raises this for a single request; sendServerUserConfig uses 2.
     */
    private int mSendCount = 1;//只发送一次

    public int getSendCount() {
        return mSendCount;
    }

    public void setSendCount(int mSendCount) {
        this.mSendCount = mSendCount;
    }

    public String getSendIp() {
        return mSendIp;
    }

    public void setSendIp(String mSendIp) {
        this.mSendIp = mSendIp;
    }

    public String getSrcIp() {
        return mSrcIp;
    }

    public void setSrcIp(String srcIp) {
        this.mSrcIp = srcIp;
    }
    public String getDestIp() {
        return mDestIp;
    }

    public void setDestIp(String destIp) {
        this.mDestIp = destIp;
    }

    public List<String> getIpList() {
        return mIpList;
    }

    public void setIpList(List<String> ipList) {
        this.mIpList = ipList;
    }

    public int getTimeOut() {
        return DEFAULT_TIMEOUT;
    }

    /**
     * 根据协议 ID 设置 cmdId 和 subsysId
     */
    protected void initRequest() {
        // Both ids come from the subclass's ProtocolId and hold 0 until createRequest runs, so
        // subclasses that write them into the body depend on this call coming first.
        mCmdId = getProtocolId().getCmdId();
        mSubsysId = getProtocolId().getSubsysId();
    }

    /**
     * 生成数据包
     */
    public boolean createRequest(ByteBuffer poolByteBuffer) {
        initRequest();


        boolean ret = false;
        // clear sets the position to 0 and the limit to the capacity, so the body starts at index
        // 0 whatever the pooled buffer held before. Nothing flips the buffer here, so it ends
        // positioned just past the written bytes.
        poolByteBuffer.clear();

        try {
            // Any exception from the subclass becomes a logged false result, for example a
            // BufferOverflowException when the body exceeds the buffer, or an
            // IllegalArgumentException from a length check.
            onCreateRequest(poolByteBuffer);
            ret = true;
        } catch (Exception e) {
            SLLog.e(TAG, e.toString());
        }

        return ret;
    }
    
    /**
     * The default writes nothing; each protocol in this package that has a body overrides it to
     * append its bytes after the buffer is cleared.
     */
    protected void onCreateRequest(ByteBuffer poolByteBuffer) {

    }
    



    /**
     * 解析返回数据
     */
    public boolean parseResponse(List<String> responseArray) {
        boolean ret = false;

        try {
            // Returns true once onParseResponseList completes without throwing. It does not
            // consult checkResponse, so true only means the list was read.
            onParseResponseList(responseArray);
            ret = true;
        } catch (Exception e) {
            SLLog.e(TAG, e.toString());
        }

        return ret;
    }

    /**
     * 在解析完头部数据后调用，以确定返回的是否为正确的结果
     * 
     * @return
     */
    protected boolean checkResponse() {
        // The current ids are mapped back through getFuncId and compared by identity with this
        // protocol's constant. For an unknown pair getFuncId returns null, which never equals a
        // constant.
        ProtocolId respond = ProtocolId.getFuncId(mCmdId, mSubsysId);

        if (respond == this.getProtocolId()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回本协议对应的 ProtocolId
     * 
     * @return
     */
    protected abstract ProtocolId getProtocolId();


    /**
     * 允许子类自己实现解析
     * 
     * @param data
     * @throws Exception
     */
    protected void onParseResponse(ByteBuffer data) throws Exception {

    }
    
    /**
     * Takes an extra object and ignores it here; subclasses may override it.
     */
    public void setExtra(Object mo){
        
    }

    protected void onParseResponseList(List<String> responseArray) throws Exception {

    }

    public boolean send(){
        return SLLedCtrlSocketManager.getInstance().sendProtocol(this);
    }



}
