/*
 * Background thread that sends each pending outgoing record between one source and target through
 * the log transport with code 7. It leaves each record's state unchanged, so the record stays
 * pending, and later runs send it again, until refresh marks it delivered.
 */
package com.torlevel.eldanex.contacts;

import java.util.List;
import java.util.Map;

final class SendWorker extends Thread {
    private String source;
    private String target;
    private MessageOutbox outbox;

    SendWorker(MessageOutbox outbox, String source, String target) {
        this.outbox = outbox;
        this.source = source;
        this.target = target;
    }

    @Override
    public final void run() {
        try {
            List<Map<String, String>> lst = outbox.findPending(source, target, Keys2.STATE_PENDING);
            for(Map<String,String> map:lst) {
                // The body is removed first so that it is appended once, unformatted, after the
                // other entries.
                String tail=map.remove(Keys2.KEY_MESSAGE);
                // A failed send is swallowed so the remaining records are still sent.
                try {
                    StringBuilder sb = new StringBuilder();
                    for(String key: map.keySet()) {
                        String val = map.get(key).toString();
                        if(val !=null && !val.isEmpty()){
                            sb.append(Log.formatEntry(key, val));
                        }

                    }
                    sb.append(tail);
                    Log.getTransport().send(map.get(Keys.KEY_SOURCE), map.get(Keys.KEY_TARGET), "7", sb.toString());
                } catch (Exception ex) {
                }

            }
        } catch (Exception ex) {
            return;
        }
        finally {
            // Runs even after the early return, so a failure in findPending still lets enqueue
            // start a new worker.
            outbox.sending.set(false);
        }

    }
}
