package dao;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The RxJava wrappers of the DAO implementations of this package, doing what room-rxjava2's RxRoom
 * does for generated code: a Single runs its query on subscription, and a Flowable runs it once and
 * again after every change of its tables that the database's InvalidationTracker reports.
 */
final class RxQueries {

    private RxQueries() {
    }

    /** A query of one row; a missing row is an error, as with Room's EmptyResultSetException. */
    static <T> Single<T> single(String sql, Callable<T> query) {
        return Single.fromCallable(() -> {
            T result = query.call();
            if (result == null) {
                throw new IllegalStateException("Query returned empty result set: " + sql);
            }
            return result;
        });
    }

    static <T> Flowable<T> observe(RoomDatabase db, String[] tables, Callable<T> query) {
        return Flowable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tables) {
                @Override
                public void onInvalidated(@NonNull Set<String> changedTables) {
                    if (!emitter.isCancelled()) {
                        try {
                            emitter.onNext(query.call());
                        } catch (Exception e) {
                            emitter.tryOnError(e);
                        }
                    }
                }
            };
            db.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> db.getInvalidationTracker().removeObserver(observer));
            if (!emitter.isCancelled()) {
                emitter.onNext(query.call());
            }
        }, BackpressureStrategy.LATEST);
    }
}
