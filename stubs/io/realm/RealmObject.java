/* Stand-in for Realm's RealmObject: see Realm.java. */
package io.realm;

public abstract class RealmObject {
    Realm realm;

    /**
     * Needs no open write transaction here, unlike Realm, which throws outside one.
     */
    public void deleteFromRealm() {
        synchronized (realm.objects) {
            realm.objects.remove(this);
        }
        realm = null;
    }

    public boolean isValid() {
        return realm != null;
    }
}
