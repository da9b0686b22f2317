/* Stand-in for Realm's RealmResults: see Realm.java. A snapshot of the objects a query found. */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
}
