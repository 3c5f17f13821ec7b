/*
 * Mutable holder of a done flag and a Status; getStatus creates and caches a default Status with
 * code 1000 when setCode was never called.
 */
package com.tellerio.push.status;

public final class StatusHolder {
    
    private boolean done = false;
    private Status status;
    
    public final void setCode(int code) {
        status = new Status(code, null);
    }
    
    public final void markDone(boolean done) {
        this.done = done;
    }
    
    public final boolean isDone() {
        return done;
    }
    
    public final Status getStatus() {
        if (status == null) {
            status = new Status(1000, "unexception...");
        }
        
        return status;
    }
}
