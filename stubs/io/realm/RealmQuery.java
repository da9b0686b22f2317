/* Stand-in for Realm's RealmQuery: see Realm.java. */
package io.realm;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    /**
     * Returns a fixed copy, unlike Realm's live, auto-updating results.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        synchronized (realm.objects) {
            for (RealmObject object : realm.objects) {
                if (type.isInstance(object)) {
                    results.add(type.cast(object));
                }
            }
        }
        return results;
    }
}
