/*
 * Keeps listener lists keyed by event type string, and on dispatchEvent calls each listener
 * registered for the event's mType in registration order.
 */
package com.pelvador.vhallrtc.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EventDispatcher {
    public EventDispatcher(){
        mDispatcher = new HashMap<String,List<Event>>();
    }
    public interface Event {
         void dispatch(BaseEvent event);
    }
    /**
     * This is a non-static inner class, so each event instance is created through a dispatcher
     * instance.
     */
    public abstract class BaseEvent {
        public String mType;
    };
    /**
     * There is no duplicate check, so the same listener added twice is called twice per dispatch.
     */
    public void addEventListener(String type,Event listener) {
        if(mDispatcher.get(type) == null) {
            mDispatcher.put(type,new ArrayList<Event>());
        }

        mDispatcher.get(type).add(listener);
    }

    public void removeEventListener(String type,Event listener) {
        if(mDispatcher.get(type) == null) {
            return;
        }

        List<Event> list = mDispatcher.get(type);
        // Listeners match by identity, and only the first occurrence is removed.
        for(Event event:list){
            if(event == listener) {
                list.remove(listener);
                // stop iterating: the list was modified
                break;
            }
        }
    }

    public void removeAllEventListener() {
        for(String type:mDispatcher.keySet()){
            mDispatcher.get(type).clear();
        }
        mDispatcher.clear();
    }

    public void dispatchEvent(BaseEvent event) {
        if(mDispatcher.get(event.mType) == null) {
            return;
        }

        // The loop iterates the live list, so listeners must not add or remove listeners of this
        // type while they are being dispatched.
        for(Event listener:mDispatcher.get(event.mType)) {
            listener.dispatch(event);
        }
    }
    private Map<String,List<Event>> mDispatcher = null;
}
