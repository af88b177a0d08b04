/*
 * Process-wide event bus: each register call creates a PublishSubject stored under the class name
 * of the tag, and post hands one object to every stored subject. Because the key is the class
 * name, a second registration from an object of the same class replaces the first subject, which
 * then gets no more posts, and unregister removes by class as well.
 */
package ixrovik.mimibao.eventbus;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Vector;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class RxBus {

    private static volatile RxBus defaultInstance;

    private HashMap<String, Subject> map;

    private Vector<Subject> subjectList;

    public RxBus() {
        map = new HashMap<>();
        subjectList = new Vector<>();
    }

    public static RxBus getDefault() {
        RxBus instance = defaultInstance;
        if (instance == null) {
            synchronized (RxBus.class) {
                instance = defaultInstance;
                // Double-checked locking: the volatile field means a thread that sees a non-null
                // instance also sees it fully constructed.
                if (defaultInstance == null) {
                    instance = new RxBus();
                    defaultInstance = instance;
                }
            }
        }
        return instance;
    }

    public synchronized <T> Observable<T> register(@NonNull Object tag) {
        Subject<T, T> subject = PublishSubject.create();
        map.put(tag.getClass().getName(), subject);
        return subject;
    }

    public synchronized void unregister(Object tag) {
        map.remove(tag.getClass().getName());
    }

    public void post(@NonNull Object content) {
        synchronized (this) {
            for (Subject subject : map.values()) {
                if (subject != null) {
                    // PublishSubject delivers onNext on the posting thread, so subscribers that
                    // don't switch schedulers run while this bus's lock is held.
                    subject.onNext(content);
                }
            }
        }
    }
}
