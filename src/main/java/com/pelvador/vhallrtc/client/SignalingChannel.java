/*
 * Wraps a native signaling library in a Java channel that connects to a signaling server, sends
 * room and stream commands as JSON, and routes server events to delegates. Outgoing calls build a
 * payload and pass it with an EventCallback to native SendMessage. Every reply callback and every
 * event listener hands its work to one single-thread executor, so replies and delegate
 * notifications run one at a time in submission order. Room-level events go to the delegate set
 * with setChannelDelegate. Per-stream delegates are kept in a map keyed by stream id plus peer
 * socket id, with an outbound message queue per key; connect recreates both maps, and publish or
 * subscribe register a delegate only after a code 200 reply.
 */
package com.pelvador.vhallrtc.client;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelvador.vhallrtc.common.EventDispatcher;
import com.pelvador.vhallrtc.common.LogManager;
import com.pelvador.vhallrtc.common.Tool;
import com.pelvador.vhallrtc.logreport.LogReport;
import com.pelvador.vhallrtc.message.RespMsg;
import com.pelvador.vhallrtc.message.SignalingMessage;
import com.pelvador.vhallrtc.message.SignalingMessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信令通道
 */

public class SignalingChannel extends EventDispatcher{
    static {
        // Runs once when the class is first initialized, so the static native helpers at the end
        // of the class also find the library loaded before their first call.
        System.loadLibrary("vhallrtc_signaling_jni");
    }
    /**
     * Bridge into the native library. CreateSignalingChannel returns the handle kept in
     * mNativeSignalingChannel and later passed to DestorySignalingChannel. Connect, SendMessage
     * and SendSdpMessage are given an EventCallback, typed Object at this boundary, and this class
     * handles replies in its onResponse.
     */
    private native long CreateSignalingChannel();
    private native void Init(int loggingLevel);
    private native int Connect(String host_name_url,Object callback);
    private native void DestorySignalingChannel(long ptr);
    private native void SendMessage(String eventName, String data, Object callback);
    private native void SendSdpMessage(String eventName,String data,Object callback);
    private native void Disconnect();
    @Override
    protected void finalize() throws Throwable {
        DestorySignalingChannel(this.mNativeSignalingChannel);
        super.finalize();
    }

    /**
     * Native handle, -1 until the constructor stores the value returned by CreateSignalingChannel.
     */
    private long mNativeSignalingChannel = -1;
    /**
     * Each handler reads mDelegate when it runs and skips room notifications while it is null, so
     * room events handled before this call reach no one.
     */
    void setChannelDelegate(SignalingChannelRoomDelegate newDelegate){
        mDelegate = newDelegate;
    }

    /**
     * Init
     * @param loggingLevel
     */
    public void init(int loggingLevel) {
        // Forwards the logging level to native Init; no Java-side state changes.
        Init(loggingLevel);
    }

    /**
     * 建立socket连接
     *
     * @param hostNameUrl 信令服务器地址
     * @return 底层 Connect 返回 0 时为 true
     */
    public boolean connect(String hostNameUrl){
        // Fresh maps replace those of any earlier session, so delegates and queued messages
        // registered before connect are dropped without onClosePeerConnection; only disconnect
        // notifies them.
        mStreamSignalingDelegates = new HashMap<>();
        mOutMessagesQueues = new HashMap<>();
        // The return value reflects only native Connect's immediate result, where 0 means true;
        // whether the room was joined arrives later through tokenCallback and the room delegate.
        return Connect(hostNameUrl, tokenCallback) == 0;
    }

    /**
     * 关闭socket
     */
    public void disconnect(){
        // Native disconnect runs first, then each per-stream delegate is told to close, with its
        // own streamId as the id argument, before both maps are emptied. This runs on the caller's
        // thread, so handlers already queued on mSingleThread may run after the maps are cleared
        // and find nothing registered.
        Disconnect();
        if (mStreamSignalingDelegates != null) {
            for (VHSignalingChannelDelegate signalingDelegate:mStreamSignalingDelegates.values()){
                if (signalingDelegate != null) {
                    signalingDelegate.onClosePeerConnection(this, signalingDelegate.streamId);
                }
            }
            mStreamSignalingDelegates.clear();
        }
        if (mOutMessagesQueues != null) {
            mOutMessagesQueues.clear();
        }
    }
    /**
     * Room-level listener used by every handler; null means room notifications are skipped.
     */
    private SignalingChannelRoomDelegate mDelegate = null;
    /**
     * Room metadata from the last code 200 connect reply, replaced on each such reply.
     */
    private JSONObject mRoomMetadata = null;
    /**
     * One worker thread that runs every reply callback and event handler here in submission order,
     * so delegate notifications from this class never overlap. Those handlers change the two maps
     * on this thread, while connect, disconnect, enqueueSignalingMessage, drainMessageQueue and
     * the callback variants of unpublish and unsubscribe change them on the caller's thread.
     */
    private ExecutorService mSingleThread = Executors.newSingleThreadExecutor();
    /**
     * Per-stream or per-peer delegate. This class sets streamId and peerSocketId before
     * registering it, and the two together form its map key through keyForDelegate, so changing
     * them after registration makes later lookups miss it.
     */
    public  abstract static class VHSignalingChannelDelegate{
        public String streamId = null;
        public String peerSocketId = null;
        public abstract void onDidOpenChannel(SignalingChannel channel);
        public abstract void onReadyToPublish(String streamId, String peerSocketId);
        public abstract void onReadyToSubscribe(String streamId, String peerSocketId);
        public abstract void onDidReceiveMessage(SignalingMessage signalingMessage);
        /**
         * Every call in this class passes a stream id as the second argument.
         */
        public abstract void onClosePeerConnection(SignalingChannel channel, String peerSocketId);
        public abstract void onPublishFailed(SignalingChannel channel);
    }

    /**
     * Receives the getOverseas result; it is called only when the server answers with code 200.
     */
    public interface OverseasCallback {
        void onFinish(boolean isOverseas);
    }


    /**
     * Room-level listener set through setChannelDelegate; all of its methods are called from
     * mSingleThread. The delegate returned by onClientDelegateRequiredForSignalingChannel is used
     * right away without a null check.
     */
    public  interface SignalingChannelRoomDelegate{
        void onSignalingChannelDidConnectToRoom(SignalingChannel channel, JSONObject roomMetadata);
        void onSignalingChannelDidError(SignalingChannel channel, String error);
        void onSignalingChannelDidDisconnectToRoom(SignalingChannel channel, JSONObject roomMetadata);
        void onRemoteUserQuitRoom(JSONObject data);
        VHSignalingChannelDelegate onClientDelegateRequiredForSignalingChannel(SignalingChannel channel);
        void onDidStreamAdded(String  streamId, SignalingEvent signalingEvent);
        void onDidRemovedStreamId(String  streamId);
        void onDidReceiveStreamIdReadyToPublish(SignalingChannel channel,  String streamId );
        void onDidUnpublishStream(String streamId );
        void onDidSubscribedReadyToSubscribe(SignalingChannel channel, String streamId);
        void onDidUnsubscribeStream(String streamId);
        void onUpdateMuteStream(String streamId, JSONObject data);
        void onStreamMixed(JSONObject data);
    }
    /**
     * Lookups in onRemoveStream, unpublish and unsubscribe use an empty peer id, so they find only
     * delegates whose peerSocketId is null or empty, such as delegates registered by publish or
     * subscribe when the caller left that field unset.
     */
    private HashMap<String,VHSignalingChannelDelegate> mStreamSignalingDelegates = new HashMap<>();
    /**
     * Outbound queue per key, created empty by setSignalingDelegate; enqueueSignalingMessage adds
     * only to keys already present here.
     */
    private HashMap<String,ArrayList<SignalingMessage>> mOutMessagesQueues = new HashMap<>();
    /**
     * Event names. The constructor registers listeners for SignalingMessagePelvador, Disconnect,
     * Error, OnAddStream, OnRemoveStream, OnRemoteUserQuitRoom and OnStreamMixed, and
     * SignalingMessagePeer is the event name for outgoing peer messages.
     */
    public static final String Token = "token";
    public static final String SignalingMessagePeer = "signaling_message";
    public static final String SignalingMessagePelvador = "signaling_message_pelvador";
    public static final String PublishMe = "publish_me";
    public static final String UnPublishMe = "unpublish_me";
    public static final String Disconnect = "disconnect";
    public static final String Error = "error";
    public static final String ConnectionFailed = "connection_failed";
    public static final String OnAddStream = "onAddStream";
    public static final String OnRemoveStream = "onRemoveStream";
    public static final String OnUpdateAttributeStream = "onUpdateAttributeStream";
    public static final String OnDataStream = "onDataStream";
    public static final String OnBandWithAlert = "onBandwidthAlert";
    public static final String OnRemoteUserQuitRoom = "remoteUserQuitRoom";
    public static final String OnStreamMixed = "onStreamMixed";
    /**
     * Handles the reply to Connect, a JSON array read through RespMsg: code 200 stores its msg
     * object and reports the room as joined, any other code reports RespMsg's message as an error,
     * and unparsable text reports "json parser error.".
     */
    private EventCallback tokenCallback = new EventCallback() {
        @Override
        public void onResponse(String param) {
            // Parsing moves to mSingleThread, so it is ordered with all other handlers and
            // onResponse returns at once.
            final String resp = param;
            mSingleThread.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray jsonArray = new JSONArray(resp);
                        RespMsg respMsg = new RespMsg(jsonArray);
                        if (respMsg.getCode() == 200) {
                            mRoomMetadata = respMsg.getMsg();
                            if (mDelegate != null) {
                                mDelegate.onSignalingChannelDidConnectToRoom(SignalingChannel.this,mRoomMetadata);
                            }

                        } else {
                            if (mDelegate != null) {
                                mDelegate.onSignalingChannelDidError(SignalingChannel.this,respMsg.getMessage());
                            }
                        }
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                        if (mDelegate != null) {
                            mDelegate.onSignalingChannelDidError(SignalingChannel.this,"json parser error.");
                        }
                    }
                }
            });
        }
    };

    /**
     * Handler for incoming peer signaling messages: it finds or creates the delegate for the
     * message's stream and peer socket, forwards the message, and for offers also opens the
     * channel as the comment below describes.
     */
    private Event onSignalingMessagePelvador = new Event() {
        @Override
        public void dispatch(BaseEvent event) {
            final SocketEvent socketEvent = (SocketEvent) event;
            mSingleThread.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = null;
                    try {
                        // On a parse failure data stays null and is still passed to
                        // SignalingMessage.messageFromJsonObject; only a null result from that
                        // call ends the handler.
                        data = new JSONObject((String)socketEvent.mArgs);
                    } catch (JSONException e) {
                        LogManager.e(""+socketEvent.mArgs);
                        e.printStackTrace();
                    }
                    SignalingMessage signalingMessage = SignalingMessage.messageFromJsonObject(data);
                    if (signalingMessage == null) {
                        return;
                    }
                    // Key example: stream "12" with peer "ab" looks up "12ab", a different entry
                    // from a publish delegate registered under "12".
                    String key = keyForDelegate(signalingMessage.streamId,signalingMessage.peerSocketId);

                    VHSignalingChannelDelegate streamSignalingDelegate = signalingDelegateForKey(key);
                    // The first message from an unknown stream and peer pair makes the room
                    // delegate supply a new delegate, which is stamped with the message's ids and
                    // registered, creating its empty outbound queue too; later messages for the
                    // same pair reuse it.
                    if (streamSignalingDelegate == null && mDelegate != null) {
                        streamSignalingDelegate = mDelegate.onClientDelegateRequiredForSignalingChannel(SignalingChannel.this);
                        streamSignalingDelegate.streamId = signalingMessage.streamId;
                        streamSignalingDelegate.peerSocketId = signalingMessage.peerSocketId;
                        setSignalingDelegate(streamSignalingDelegate);
                    }
                    streamSignalingDelegate.onDidReceiveMessage(signalingMessage);
                    // Only an offer that carries a peer socket id opens the channel and starts
                    // subscription, and only for events whose type is SignalingMessagePelvador.
                    // All other messages are only forwarded to onDidReceiveMessage.
                    if (socketEvent.mType.equals(SignalingChannel.SignalingMessagePelvador) && signalingMessage.peerSocketId != null &&
                            signalingMessage.type == SignalingMessageType.kVHSignalingMessageTypeOffer) {
                        streamSignalingDelegate.onDidOpenChannel(SignalingChannel.this);
                        streamSignalingDelegate.onReadyToSubscribe(signalingMessage.streamId, signalingMessage.peerSocketId);
                    }
                }
            });

        }
    };

    /**
     * Disconnect handler; when the payload is not a JSON object, data stays null and the room
     * delegate is still called, with null metadata.
     */
    private Event onDisconnect = new Event() {
        @Override
        public void dispatch(BaseEvent event) {
            final SocketEvent socketEvent = (SocketEvent) event;
            mSingleThread.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(socketEvent.mArgs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mDelegate != null) {
                        mDelegate.onSignalingChannelDidDisconnectToRoom(SignalingChannel.this, data);
                    }

                }
            });

        }
    };

    /**
     * Passes the raw event text, unparsed, to the room delegate as the error message.
     */
    private Event onError = new Event() {
        @Override
        public void dispatch(BaseEvent event) {
            final SocketEvent socketEvent = (SocketEvent) event;
            mSingleThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (mDelegate != null) {
                        mDelegate.onSignalingChannelDidError(SignalingChannel.this, socketEvent.mArgs);
                    }
                }
            });

        }
    };

    /**
     * Stream-added handler: the parsed payload and the event type are wrapped in a SignalingEvent,
     * whose streamId is passed with it; a parse failure only logs, so the room delegate hears
     * nothing for that event.
     */
    private Event onAddStreamMessage = new Event() {
        @Override
        public void dispatch(BaseEvent event) {
            final SocketEvent socketEvent = (SocketEvent) event;
            mSingleThread.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(socketEvent.mArgs);
                        SignalingEvent signalingEvent = new SignalingEvent(socketEvent.mType, data);
                        if (mDelegate != null) {
                            mDelegate.onDidStreamAdded(signalingEvent.streamId,signalingEvent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogManager.e("onAddStreamMessage error.");
                    }

                }
            });
        }
    };

    private Event onRemoveStreamMessage = new Event() {
        @Override
        public void dispatch(BaseEvent event) {
            final SocketEvent socketEvent = (SocketEvent) event;
            mSingleThread.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(socketEvent.mArgs);
                        // "id" may hold a string or a number; Tool.objectToString turns it into
                        // the stream id used for both the room notification and the lookup key.
                        String streamId = Tool.objectToString(data.opt("id"));
                        String peerSocketId = "";
                        // With an empty peer id the key is the bare stream id, so only a delegate
                        // registered under that id is closed and removed, and delegates keyed with
                        // a peer socket id for the same stream stay in the map.
                        String key = keyForDelegate(streamId, peerSocketId);
                        if (mDelegate != null) {
                            // The room delegate is told before the per-stream delegate closes.
                            mDelegate.onDidRemovedStreamId(streamId);
                        }
                        VHSignalingChannelDelegate streamSignalingDelegate = signalingDelegateForKey(key);
                        if (streamSignalingDelegate != null) {
                            streamSignalingDelegate.onClosePeerConnection(SignalingChannel.this,streamId);
                        }
                        // Only the delegate is removed; the key's outbound queue stays, so
                        // enqueueSignalingMessage still accepts messages for it until
                        // setSignalingDelegate or connect replaces the queue or disconnect clears
                        // it.
                        removeSignalingDelegateForKey(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    };

    /**
     * Mute broadcast handler: forwards the stream id and the "config" object, which optJSONObject
     * returns as null when the payload has no object under that key.
     */
    private Event onBroadcastMuteStream = new Event() {
        @Override
        public void dispatch(BaseEvent event) {
            final SocketEvent socketEvent = (SocketEvent) event;
            mSingleThread.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(socketEvent.mArgs);
                        String streamId = Tool.objectToString(data.opt("id"));
                        JSONObject config = data.optJSONObject("config");
                        if (mDelegate != null) {
                            mDelegate.onUpdateMuteStream(streamId, config);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogManager.e("onBroadcastMuteStream error.");
                    }
                }
            });

        }
    };

    /**
     * Forwards the whole parsed payload of a remote user leaving; a parse failure only logs.
     */
    private Event onRemoteUserQuitRoom = new Event() {
        @Override
        public void dispatch(BaseEvent event) {
            final SocketEvent socketEvent = (SocketEvent) event;
            mSingleThread.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(socketEvent.mArgs);
                        if (mDelegate != null) {
                            mDelegate.onRemoteUserQuitRoom(data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogManager.e("onRemoteUserQuitRoom error.");
                    }
                }
            });
        }
    };

    /**
     * Forwards the whole parsed mix payload to the room delegate; a parse failure only logs.
     */
    private Event onStreamMixed = new Event() {
        @Override
        public void dispatch(BaseEvent event) {
            final SocketEvent socketEvent = (SocketEvent) event;
            mSingleThread.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(socketEvent.mArgs);
                        if (mDelegate != null) {
                            mDelegate.onStreamMixed(data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogManager.e("onRemoteUserQuitRoom error.");
                    }
                }
            });
        }
    };




    /**
     * Creates the native channel and registers eight listeners with the inherited EventDispatcher,
     * each under one of the event-name constants; the dispatched SocketEvent's type has to match
     * that name.
     */
    public SignalingChannel() {
        this.mNativeSignalingChannel = CreateSignalingChannel();
        addEventListener(SignalingMessagePelvador, onSignalingMessagePelvador);
        addEventListener(Disconnect, onDisconnect);
        addEventListener(Error, onError);
        addEventListener(OnAddStream, onAddStreamMessage);
        addEventListener(OnRemoveStream, onRemoveStreamMessage);
        // BroadcastMuteStream is declared further down, but as a compile-time constant its value
        // is already available here.
        addEventListener(BroadcastMuteStream, onBroadcastMuteStream);
        addEventListener(OnRemoteUserQuitRoom, onRemoteUserQuitRoom);
        addEventListener(OnStreamMixed, onStreamMixed);
    }

    /**
     * Does nothing when the key is absent, and never touches the key's outbound queue.
     */
    private void removeSignalingDelegateForKey(String key) {
        if (mStreamSignalingDelegates.containsKey(key)) {
            mStreamSignalingDelegates.remove(key);
        }
    }

    /**
     * Registers under the key taken from the delegate's current streamId and peerSocketId,
     * replacing any earlier delegate there without notifying it. It always installs a new empty
     * outbound queue, so messages queued earlier for that key are discarded.
     */
    private void setSignalingDelegate(VHSignalingChannelDelegate newDelegate) {
        String key = keyForDelegate(newDelegate);
        removeSignalingDelegateForKey(key);
        mStreamSignalingDelegates.put(key, newDelegate);
        mOutMessagesQueues.put(key,new ArrayList<SignalingMessage>());
    }

    private String keyForDelegate(VHSignalingChannelDelegate delegate) {
        return keyForDelegate(delegate.streamId,delegate.peerSocketId);
    }

    /**
     * Plain string concatenation with no separator. For example, "12" + "ab" gives "12ab", and
     * "12" + "" or a null peer socket id gives "12".
     */
    private String keyForDelegate(String streamId, String peerSocketId) {
        // A null streamId is concatenated as the text "null", so a null stream with peer "ab" keys
        // as "nullab".
        return (streamId + (peerSocketId == null ? "" : peerSocketId));
    }

    /**
     * Returns null when no delegate is registered for the key.
     */
    private VHSignalingChannelDelegate signalingDelegateForKey(String key) {
        return mStreamSignalingDelegates.get(key);
    }

    /**
     * Sends a SignalingMessage under SignalingMessagePeer with the payload {"streamId", optional
     * "peerSocket", "msg"}. A missing streamId is only logged and the message is still sent.
     */
    public void sendSignalingMessage(@NonNull final SignalingMessage signalingMessage, @Nullable final FinishCallback finish) {

        if(signalingMessage.streamId == null) {
            LogManager.e("sending orphan signaling message, lack streamId");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("streamId",signalingMessage.streamId);
            if (signalingMessage.peerSocketId != null) {
                jsonObject.put("peerSocket",signalingMessage.peerSocketId);
            }
            // If building the payload fails partway, the exception is only printed and the partly
            // built object is still sent.
            jsonObject.put("msg",signalingMessage.jsonObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // finish runs on mSingleThread with the server's code and message, or with -1 and
        // "JSONException" when the reply is not a JSON array.
        sendMessage(SignalingMessagePeer, jsonObject.toString(), new EventCallback() {
            @Override
            public void onResponse(String resp) {
                final String param = resp;
                mSingleThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(param);
                            RespMsg respMsg = new RespMsg(jsonArray);
                            if (finish != null) {
                                finish.onFinish(respMsg.getCode(), respMsg.getMessage());
                            }
                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                            if (finish != null) {
                                finish.onFinish(-1,"JSONException");
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Queues a message for drainMessageQueue: offers and answers go to the front, everything else
     * to the back. For example, queue [c1, c2] plus an offer becomes [offer, c1, c2], and a second
     * offer then lands before the first. A message whose key has no queue, because
     * setSignalingDelegate has not run for that pair, is dropped without notice.
     */
    public void enqueueSignalingMessage(SignalingMessage signalingMessage) {
        String key = keyForDelegate(signalingMessage.streamId,signalingMessage.peerSocketId);
        if (signalingMessage.type == SignalingMessageType.kVHSignalingMessageTypeAnswer ||
                signalingMessage.type == SignalingMessageType.kVHSignalingMessageTypeOffer) {
            if(mOutMessagesQueues.containsKey(key)) {
                mOutMessagesQueues.get(key).add(0, signalingMessage);
            }
        }else {
            if (mOutMessagesQueues.containsKey(key)) {
                mOutMessagesQueues.get(key).add(signalingMessage);
            }

        }
    }

    /**
     * Sends each queued message for the key in queue order with no completion callback, then
     * empties the list. An unknown key returns without sending, and the list stays mapped after
     * draining, so later enqueues for the key are still accepted.
     */
    public void drainMessageQueue(String streamId,String peerSocketId) {
        String key = keyForDelegate(streamId,peerSocketId);
        if (!mOutMessagesQueues.containsKey(key)) {
            return;
        }
        ArrayList<SignalingMessage> messages = mOutMessagesQueues.get(key);
        for (SignalingMessage message:messages) {
            sendSignalingMessage(message,null);
        }
        // Clearing after the loop keeps the list unchanged while the for-each walks it; removing
        // inside the loop would throw ConcurrentModificationException.
        messages.clear();
    }

    /**
     * Asks the server to publish with the caller's options; onPublishCallback handles the reply on
     * mSingleThread and registers channelDelegate once a stream id is granted.
     */
    public void publish(JSONObject options,final VHSignalingChannelDelegate channelDelegate) {

        // Writes "state": "erizo" into the caller's own options object when it has no "state"; an
        // existing value is kept.
        if(!options.has("state"))
            try {
                options.putOpt("state", "erizo");
            } catch (JSONException e) {
                LogManager.e("publish json put error.");
                e.printStackTrace();
            }
        sendMessage(Publish,options.toString(), new EventCallback() {
            @Override
            public void onResponse(String resp) {
                final String param = resp;
                mSingleThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        onPublishCallback(param, channelDelegate);
                    }
                });

            }
        });
    }

    /**
     * Changes local state only after success: on code 200 the delegate under the bare stream id is
     * removed and the room delegate hears onDidUnpublishStream. Any other code or an unreadable
     * reply only logs, leaving the delegate registered, and no onClosePeerConnection is called on
     * either path.
     */
    public void unpublish(final String streamId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("streamId",streamId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Calls native SendMessage directly, without the null check that sendMessage applies.
        SendMessage(UnPublish, jsonObject.toString(), new EventCallback() {
            @Override
            public void onResponse(String param) {
                final String paramCopy = param;
                mSingleThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(paramCopy);
                            RespMsg respMsg = new RespMsg(jsonArray);
                            if (respMsg.getCode() == 200) {
                                String key = keyForDelegate(streamId, "");
                                removeSignalingDelegateForKey(key);
                                if (mDelegate != null) {
                                    mDelegate.onDidUnpublishStream(streamId);
                                }
                            }  else {
                                LogManager.e("signalingChannel Couldn't unpublish stream id: " + streamId);
                            }
                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                            LogManager.e("unpublish error.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the delegate before sending, so it is gone whatever the server replies. callback gets
     * the code and message, or -1 and "JSONException." for an unreadable reply, which is also
     * logged and reported. A null streamId returns at once without calling callback.
     */
    public void unpublish(final String streamId,final FinishCallback callback) {
        if (streamId == null) {
            return;
        }
        String key = keyForDelegate(streamId, "");
        removeSignalingDelegateForKey(key);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("streamId",streamId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SendMessage(UnPublish, jsonObject.toString(), new EventCallback() {
            @Override
            public void onResponse(String param) {
                final String paramCopy = param;
                mSingleThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(paramCopy);
                            RespMsg respMsg = new RespMsg(jsonArray);
                            if (callback != null) {
                                callback.onFinish(respMsg.getCode(),respMsg.getMessage());
                            }
                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                            if (callback != null) {
                                callback.onFinish(-1,"JSONException.");
                            }
                            LogManager.e("unpublish error.");
                            LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kSendUnpublishSignalingFail, streamId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends options as given: streamId is not added to the payload and is used only locally when
     * the reply arrives. Null options log and return without any callback.
     */
    public void subscribe(final String streamId, JSONObject options, final VHSignalingChannelDelegate channelDelegate) {
        if (options == null) {
            LogManager.e("option is null.");
            return;
        }
        sendMessage(Subscribe, options.toString(), new EventCallback() {
            @Override
            public void onResponse(String resp) {
                final String param = resp;
                mSingleThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        onSubscribeCallback(streamId, param, channelDelegate);
                    }
                });

            }
        });
    }

    /**
     * On code 200 the delegate under the bare stream id is closed and removed, and the room
     * delegate hears onDidUnsubscribeStream. Both lookups return the same delegate, so a
     * registered delegate gets onClosePeerConnection twice: first with streamId, then, after
     * removal, with its own stored streamId. Other codes and unreadable replies are logged and
     * reported, and the delegate stays registered.
     */
    public void unsubscribe(final String streamId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("streamId",streamId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(UnSubscribe, jsonObject.toString(), new EventCallback() {
            @Override
            public void onResponse(String resp) {
                final String param = resp;
                mSingleThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(param);
                            RespMsg respMsg = new RespMsg(jsonArray);
                            if (respMsg.getCode() == 200) {
                                String key = keyForDelegate(streamId, "");
                                VHSignalingChannelDelegate delegate = signalingDelegateForKey(key);
                                VHSignalingChannelDelegate streamSignalingDelegate = signalingDelegateForKey(key);
                                if (streamSignalingDelegate != null) {
                                    streamSignalingDelegate.onClosePeerConnection(SignalingChannel.this,streamId);
                                }
                                removeSignalingDelegateForKey(key);
                                if (delegate != null) {
                                    delegate.onClosePeerConnection(SignalingChannel.this,delegate.streamId);
                                }
                                if (mDelegate != null) {
                                    mDelegate.onDidUnsubscribeStream(streamId);
                                }
                            }  else {
                                LogManager.e("signalingChannel Couldn't unsubscribe stream id: " + streamId);
                                LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kSendUnsubcribeSignalingFail, streamId);
                            }
                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                            LogManager.e("unpublish error.");
                            LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kSendUnsubcribeSignalingFail, streamId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the delegate under the bare stream id before sending and without calling
     * onClosePeerConnection. callback gets the code and message, or -1 and "JSONException." for an
     * unreadable reply.
     */
    public void unsubscribe(final String streamId, final FinishCallback callback) {
        String key = keyForDelegate(streamId, "");
        removeSignalingDelegateForKey(key);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("streamId",streamId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(UnSubscribe, jsonObject.toString(), new EventCallback() {
            @Override
            public void onResponse(String param) {
                final String paramCopy = param;
                mSingleThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(paramCopy);
                            RespMsg respMsg = new RespMsg(jsonArray);
                            if (callback != null) {
                                callback.onFinish(respMsg.getCode(),respMsg.getMessage());
                            }
                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                            if (callback != null) {
                                callback.onFinish(-1, "JSONException.");
                            }
                            LogManager.e("unsubscribe error.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends mute settings as a peer signaling message, {"streamId", "msg": {"type":
     * "updatestream", "config"}}, under SignalingMessagePeer. If building the JSON throws, nothing
     * is sent and finish is never called; otherwise finish gets the code and message, or -1 and
     * "JSONException".
     */
    public void sendMuteStream(String streamId, JSONObject config,final FinishCallback finish) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("streamId",streamId);

            JSONObject msgJsonObj = new JSONObject();
            msgJsonObj.put("type","updatestream");
            msgJsonObj.put("config",config);
            jsonObject.put("msg",msgJsonObj);

            sendMessage(SignalingMessagePeer, jsonObject.toString(), new EventCallback() {
                @Override
                public void onResponse(String resp) {
                    final String param = resp;
                    mSingleThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray jsonArray = new JSONArray(param);
                                RespMsg respMsg = new RespMsg(jsonArray);
                                if (finish != null) {
                                    finish.onFinish(respMsg.getCode(),respMsg.getMessage());
                                }
                            } catch (JSONException jsone) {
                                jsone.printStackTrace();
                                if (finish != null) {
                                    finish.onFinish(-1, "JSONException");
                                }
                            }
                        }
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "updatestream" peer message as sendMuteStream, with config {"dual": dual}. A
     * null streamId logs and returns without calling finish.
     */
    public void switchDualStream(@NonNull final String streamId, @NonNull final int dual, @Nullable final FinishCallback finish) {
        if(streamId == null || streamId.length() < 0){
            LogManager.e("streamId is null.");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("streamId",streamId);

            JSONObject msgJsonObj = new JSONObject();
            msgJsonObj.put("type","updatestream");
            JSONObject configJsonObj = new JSONObject();
            configJsonObj.put("dual",dual);
            msgJsonObj.put("config",configJsonObj);
            jsonObject.put("msg",msgJsonObj);
            sendMessage(SignalingMessagePeer, jsonObject.toString(), new EventCallback() {
                @Override
                public void onResponse(String resp) {
                    final String param = resp;
                    mSingleThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray jsonArray = new JSONArray(param);
                                RespMsg respMsg = new RespMsg(jsonArray);
                                if (finish != null) {
                                    finish.onFinish(respMsg.getCode(),respMsg.getMessage());
                                }
                            } catch (JSONException jsone) {
                                jsone.printStackTrace();
                                if (finish != null) {
                                    finish.onFinish(-1, "JSONException");
                                }
                            }
                        }
                    });

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * More event names; the methods here pass them as eventName to native SendMessage.
     */
    public static final String ConfigRoomBroadCast = "ConfigRoomBroadCast";
    public static final String SetMixLayoutMode = "SetMixLayoutMode";
    public static final String SetMixLayoutMainScreen = "SetMixLayoutMainScreen";
    public static final String StartRoomBroadCast = "StartRoomBroadCast";
    public static final String StopRoomBroadCast = "StopRoomBroadCast";
    public static final String SendDataStream = "sendDataStream";
    public static final String UpdateStreamAttributes = "updateStreamAttributes";
    public static final String Publish = "publish";
    public static final String Subscribe = "subscribe";
    public static final String UnPublish = "unpublish";
    public static final String UnSubscribe = "unsubscribe";
    public static final String SendMuteStream = "sendMuteStream";
    public static final String BroadcastMuteStream = "broadcastMuteStream";
    public static final String GetOverseas = "getOverseas";
    public static final String GetStreamStats = "getStreamStats";
    /**
     * Returns false and sends nothing when either string is null, and then the callback never
     * fires; callers in this class ignore the result.
     */
    private boolean sendMessage(@NonNull String eventName,@NonNull String msg,@Nullable EventCallback callback){
        if (eventName != null && msg != null) {
            SendMessage(eventName, msg, callback);
            return true;
        }else
            return false;

    }
    /**
     * Same null guard, in front of native SendSdpMessage.
     */
    private boolean sendSdpMessage(@NonNull String eventName,@NonNull String msg,@Nullable EventCallback callback){
        if (eventName != null && msg != null) {
            SendSdpMessage(eventName, msg, callback);
            return true;
        }else
            return false;

    }
    /**
     * Wraps a name and payload in a SocketEvent and hands it to the inherited dispatchEvent; the
     * handlers registered in the constructor cast what they receive to SocketEvent.
     */
    private void emit(String eventName, String data) {
        dispatchEvent(new SocketEvent(eventName, data));
    }
    /**
     * config is stored as its JSON text, a string value rather than a nested object: {"w":1} is
     * sent as "config":"{\"w\":1}". A null or empty mode becomes "mix". finish gets the code and
     * message, or -1 and "JSONException"; if the payload cannot be built, nothing is sent and
     * finish never runs.
     */
    public void configRoomBroadCast(@NonNull JSONObject config, @Nullable String mode, @Nullable final FinishCallback finish) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("config", config.toString());
            if (mode == null || mode.isEmpty()) {
                mode = "mix";
            }
            jsonObject.put("mode", mode);
            sendMessage(ConfigRoomBroadCast, jsonObject.toString(), new EventCallback() {
                @Override
                public void onResponse(String resp) {
                    final String param = resp;
                    mSingleThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray jsonArray = new JSONArray(param);
                                RespMsg respMsg = new RespMsg(jsonArray);
                                if (finish != null) {
                                    finish.onFinish(respMsg.getCode(),respMsg.getMessage());
                                }
                            } catch (JSONException jsone) {
                                jsone.printStackTrace();
                                if (finish != null) {
                                    finish.onFinish(-1, "JSONException");
                                }
                            }
                        }
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same shape as configRoomBroadCast, but config is an int stored as a JSON number.
     */
    public void setMixLayoutMode(@NonNull int config, @Nullable String mode, @Nullable final FinishCallback finish) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("config", config);
            if(mode == null || mode.isEmpty()) {
                mode = "mix";
            }
            jsonObject.put("mode", mode);
            sendMessage(SetMixLayoutMode, jsonObject.toString(), new EventCallback() {
                @Override
                public void onResponse(String resp) {
                    final String param = resp;
                    mSingleThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray jsonArray = new JSONArray(param);
                                RespMsg respMsg = new RespMsg(jsonArray);
                                if (finish != null) {
                                    finish.onFinish(respMsg.getCode(),respMsg.getMessage());
                                }
                            } catch (JSONException jsone) {
                                jsone.printStackTrace();
                                if (finish != null) {
                                    finish.onFinish(-1, "JSONException");
                                }
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape again, with config sent as a plain string value.
     */
    public void setMixLayoutMainScreen(@NonNull String config, @Nullable String mode, @Nullable final FinishCallback finish) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("config", config);
            if (mode == null || mode.isEmpty()) {
                mode = "mix";
            }
            jsonObject.put("mode", mode);
            sendMessage(SetMixLayoutMainScreen, jsonObject.toString(), new EventCallback() {
                @Override
                public void onResponse(String resp) {
                    final String param = resp;
                    mSingleThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray jsonArray = new JSONArray(param);
                                RespMsg respMsg = new RespMsg(jsonArray);
                                if (finish != null) {
                                    finish.onFinish(respMsg.getCode(),respMsg.getMessage());
                                }
                            } catch (JSONException jsone) {
                                jsone.printStackTrace();
                                if (finish != null) {
                                    finish.onFinish(-1, "JSONException");
                                }
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only {"mode"}, which defaults to "mix" when null or empty.
     */
    public void startRoomBroadCast(@Nullable String mode, @Nullable final FinishCallback finish) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if (mode == null || mode.isEmpty()) {
                mode = "mix";
            }
            jsonObject.put("mode", mode);
            sendMessage(StartRoomBroadCast, jsonObject.toString(), new EventCallback() {
                @Override
                public void onResponse(String resp) {
                    final String param = resp;
                    mSingleThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray jsonArray = new JSONArray(param);
                                RespMsg respMsg = new RespMsg(jsonArray);
                                if (finish != null) {
                                    finish.onFinish(respMsg.getCode(),respMsg.getMessage());
                                }
                            } catch (JSONException jsone) {
                                jsone.printStackTrace();
                                if (finish != null) {
                                    finish.onFinish(-1, "JSONException");
                                }
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as startRoomBroadCast, sent under the stop event.
     */
    public void stopRoomBroadCast(@Nullable String mode, @Nullable final FinishCallback finish) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if (mode == null || mode.isEmpty()) {
                mode = "mix";
            }
            jsonObject.put("mode", mode);
            sendMessage(StopRoomBroadCast, jsonObject.toString(), new EventCallback() {
                @Override
                public void onResponse(String resp) {
                    final String param = resp;
                    mSingleThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray jsonArray = new JSONArray(param);
                                RespMsg respMsg = new RespMsg(jsonArray);
                                if (finish != null) {
                                    finish.onFinish(respMsg.getCode(),respMsg.getMessage());
                                }
                            } catch (JSONException jsone) {
                                jsone.printStackTrace();
                                if (finish != null) {
                                    finish.onFinish(-1, "JSONException");
                                }
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isSub is sent as the inverse of isPub. On code 200 finish gets the "result" flag, which
     * optBoolean reads as false when absent. On any other code or an unreadable reply finish is
     * never called, so a caller waiting on it gets no answer.
     */
    public void getOverseas(@NonNull String streamId, boolean isPub, final OverseasCallback finish) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("streamId", streamId);
            jsonObject.put("isSub", !isPub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(GetOverseas, jsonObject.toString(), new EventCallback() {
            @Override
            public void onResponse(String resp) {
                final String param = resp;
                mSingleThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(param);
                            RespMsg respMsg = new RespMsg(jsonArray);
                            if (respMsg.getCode() == 200) {
                                boolean isOverseas = respMsg.getMsg().optBoolean("result");
                                if (finish != null) {
                                    finish.onFinish(isOverseas);
                                }
                            }
                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the raw reply text; every callback in this class reads it as a JSON array through
     * RespMsg.
     */
    public interface EventCallback{
        void onResponse(String param);
    }




    /**
     * On code 200, getString throws when msg has no "streamId", and that falls into the catch and
     * is reported like a failed publish. After success the order is: stamp the id, register (which
     * creates the queue), notify the room delegate, then call onDidOpenChannel and
     * onReadyToPublish with a null peer. Any other code reports an error to the room delegate and
     * to LogReport.
     */
    private void onPublishCallback(String resp, VHSignalingChannelDelegate channelDelegate) {
        try {
            JSONArray jsonArray = new JSONArray(resp);
            RespMsg respMsg = new RespMsg(jsonArray);
            if (respMsg.getCode() == 200) {
                    // When Tool.objectToString yields null, nothing is registered and no delegate
                    // is notified.
                    String streamId =  Tool.objectToString(respMsg.getMsg().getString("streamId"));
                    if(streamId == null) {
                        LogManager.e("streamId is not string or number type: ");
                        return;
                    }
                    channelDelegate.streamId = streamId;
                    setSignalingDelegate(channelDelegate);
                    if (mDelegate != null) {
                        mDelegate.onDidReceiveStreamIdReadyToPublish(SignalingChannel.this,streamId);
                    }
                    channelDelegate.onDidOpenChannel(SignalingChannel.this);
                    channelDelegate.onReadyToPublish(streamId,null);
            }  else {
                if (mDelegate != null) {
                    mDelegate.onSignalingChannelDidError(SignalingChannel.this,"onPublishCallback json pares error.");
                }
                LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kSendPublishSignalingFail, null, "onPublishCallback json pares error.");
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            if (mDelegate != null) {
                mDelegate.onSignalingChannelDidError(SignalingChannel.this,"onPublishCallback json pares error.");
            }
            LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kSendPublishSignalingFail, null, "onPublishCallback json pares error.");
        }
    }

    /**
     * On code 200 the delegate is stamped and registered, then gets onDidOpenChannel and
     * onReadyToSubscribe with a null peer, and then the room delegate is told. Other codes only
     * log and report, and channelDelegate hears nothing. An unreadable reply closes
     * channelDelegate, which was never registered, and is reported.
     */
    private void onSubscribeCallback(String streamId, String resp, VHSignalingChannelDelegate channelDelegate) {
        try {
            JSONArray jsonArray = new JSONArray(resp);
            RespMsg respMsg = new RespMsg(jsonArray);
            if (respMsg.getCode() == 200) {
                channelDelegate.streamId = streamId;
                setSignalingDelegate(channelDelegate);
                channelDelegate.onDidOpenChannel(SignalingChannel.this);
                channelDelegate.onReadyToSubscribe( streamId,null);
                if (mDelegate != null) {
                    mDelegate.onDidSubscribedReadyToSubscribe(SignalingChannel.this, streamId);
                }
            } else {
                LogManager.e("SignalingChannel couldn't subscribe streamId: " + streamId);
                LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kSendSubscribeSignalingFail, streamId);
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            channelDelegate.onClosePeerConnection(SignalingChannel.this,streamId);
            LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kSendSubscribeSignalingFail, streamId);
            LogManager.e("subscribeCallback json parse error.");
        }
    }

    /**
     * Static native helpers that need no channel instance; calling one initializes the class and
     * so loads the library first.
     */
    public static native void EnabledebugLog(boolean debug);
    public static native void ConvertABGR8888ToYUV420SP(byte[] abgr_8888, byte[] yuv,int width, int height);
    public static native void YUV420spToRBGA(byte[] yuv, byte[] rgba,int width, int height);
    public static native void ConvertABGRPlaneToData(byte[] src_data,byte[] dst_data,int width,int height,int src_copy_bytes,int dst_alignment);

    public static native String EnableSimulcast(String sdpString,int numSimulcastStreams);
    /**
     * Carries the event name in the inherited mType and the raw payload text in mArgs; each
     * handler casts its BaseEvent to this type and parses mArgs itself. As a non-static inner
     * class, it can only be created through a SignalingChannel instance.
     */
    public class SocketEvent extends BaseEvent {
        public SocketEvent(String eventName, String data) {
            super();
            mType = eventName;
            mArgs = data;
        }
        /**
         * Raw payload text: JSON for most events, and passed through unparsed by the error
         * handler.
         */
        public String mArgs;
    }

}
