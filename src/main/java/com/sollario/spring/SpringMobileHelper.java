/*
 * Wraps a single SpringMobile tracker and reports app lifecycle events to it as commits carrying
 * an "ac" key. A background thread waits on its own monitor. pause notifies it, and after a
 * one-second sleep it commits a background event. A resume or pause arriving during that sleep
 * interrupts it, and the event is dropped. resume commits a foreground event only when the thread
 * sits idle in WAITING. foregroundCounter tracks resumes minus pauses, and destroy commits a
 * closed event only when that count is zero. getInstance returns null until initInstance has
 * succeeded.
 */
package com.sollario.spring;

import android.content.Context;

import de.spring.mobile.SpringMobile;

import java.util.HashMap;
import java.util.Map;

public class SpringMobileHelper {
    private static SpringMobileHelper singelton = null;
    private boolean isStarted = false;
    public SpringMobile spring = null;
    private int foregroundCounter = 0;

    private SpringMobileHelper() {
        // Instance field initializers run before the constructor body, so sendBackground already
        // exists here even though it is declared below.
        sendBackground.start();
    }

    public static SpringMobileHelper initInstance(String site, String application, Context context) {
        try {
            // Later calls ignore their arguments and return the first instance.
            if(singelton == null) {
                singelton = new SpringMobileHelper();
                singelton.spring = new SpringMobile(site, application, context);
                singelton.spring.setDebug(false);
                singelton.spring.setTimeout(30);
                singelton.spring.setTracking(true);
            }
            return singelton;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SpringMobileHelper getInstance() {
        return singelton;
    }

    private final Thread sendBackground = new Thread() {
        @Override
        public void run() {
            super.run();

            try {
                while(true) {
                    // Here this is the thread object itself, the same monitor pause synchronizes
                    // on before calling notify.
                    synchronized (this) {
                        try {
                            this.wait();
                        } catch (InterruptedException e){
                            // An interrupt while idle just returns to waiting, so no event is
                            // sent.
                            continue;
                        }

                        try {
                            // Interrupting this sleep skips the commit below. During the sleep,
                            // resume and pause see the state TIMED_WAITING, not WAITING.
                            sleep(1000);

                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("ac", "spring.BACKGROUND");
                            spring.commit(data);

                        } catch (InterruptedException e) {
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void start() {
        try {
            // The empty commit is sent at most once per instance; later calls do nothing.
            if(!isStarted) {
                isStarted = true;
                Map<String, Object> data = new HashMap<String, Object>();
                spring.commit(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            foregroundCounter++;

            // Any state other than WAITING, such as the one-second sleep, gets an interrupt that
            // cancels the pending background event. A quick pause then resume therefore sends
            // neither event.
            if(sendBackground != null && sendBackground.getState() != Thread.State.WAITING) {
                sendBackground.interrupt();
            } else {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("ac", "spring.FOREGROUND");
                spring.commit(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            foregroundCounter--;

            if (sendBackground != null && sendBackground.getState() != Thread.State.WAITING) {
                sendBackground.interrupt();
            } else if (sendBackground != null) {
                synchronized (sendBackground) {
                    sendBackground.notify();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            if (foregroundCounter == 0) {
                try {
                    // run loops without end unless an exception escapes, so this normally blocks
                    // the full second before the closed event. That is about the same as the
                    // background delay.
                    sendBackground.join(1000);
                    Map<String, Object> data = new HashMap<>();
                    data.put("ac", "spring.CLOSED");
                    spring.commit(data);
                } catch (final InterruptedException e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
