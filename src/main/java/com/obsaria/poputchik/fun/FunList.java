/*
 * ArrayList with functional helpers that take Func1, Func2 or Proc callbacks. map, flatMap,
 * filter, remove and sortWith return a new FunList and leave this one unchanged; removeMutable is
 * the only helper that changes this list. exists, forall and first stop at the first decisive
 * element, and foldLeft and groupBy walk the list in order.
 */
package com.obsaria.poputchik.fun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunList<E> extends ArrayList<E> {

    public FunList() {
        super();
    }

    public FunList(Collection<? extends E> collection) {
        super(collection);
    }

    /**
     * Arrays.asList wraps the array and the constructor copies it, so later changes to the list do
     * not write through to the array.
     */
    public FunList(E... items) {
        super(Arrays.asList(items));
    }

    public static<T> FunList<T> newList() {
        return new FunList<>();
    }

    public static <T> FunList<T> newList(Collection<? extends T> collection) {
        return new FunList<>(collection);
    }

    @SafeVarargs
    public static <T> FunList<T> newList(T... collection) {
        return new FunList<>(Arrays.asList(collection));
    }

    /**
     * Concatenates the collections in argument order; for example, [1,2] and [3] give [1,2,3].
     */
    @SafeVarargs
    public static <T> FunList<T> newList(Collection<T>... collection) {
        FunList<T> result = new FunList<>();
        for (Collection<T> col : collection) {
            result.addAll(col);
        }
        return result;
    }

    public <Res> FunList<Res> map(Func1<E, Res> mapper) {
        FunList<Res> newFcol = newList();
        for (E a : this) {
            newFcol.add(mapper.call(a));
        }
        return newFcol;
    }

    /**
     * Passes each element with its zero-based position: for [a,b] the calls are f(0,a) and f(1,b).
     */
    public <Res> FunList<Res> map(Func2<Integer, E, Res> f) {
        FunList<Res> newFcol = newList();
        int counter = 0;
        for (E a : this) {
            newFcol.add(f.call(counter++, a));
        }
        return newFcol;
    }

    /**
     * Mapper results are appended in order; each call must return a non-null list, because addAll
     * throws on null.
     */
    public FunList<E> flatMap(Func1<E, List<E>> mapper) {
        FunList<E> newFcol = newList();
        for (E item : this) {
            newFcol.addAll(mapper.call(item));
        }
        return newFcol;
    }

    /**
     * Performs the action for each element of this collection
     * @param fun
     */
    public void foreach(Proc<E> fun) {
        for (E a : this) {
            fun.call(a);
        }
    }

    /**
     * A null returned by the predicate throws on unboxing; the same holds for every
     * Boolean-returning callback here.
     */
    public FunList<E> filter(Func1<E, Boolean> predicate) {
        FunList<E> newFcol = newList();
        for (E a : this) {
            if (predicate.call(a)) {
                newFcol.add(a);
            }
        }
        return newFcol;
    }

    /**
     * Works in place through removeAll, which compares with equals, so a non-matching element
     * equal to a matching one is removed as well.
     */
    @Deprecated
    public void removeMutable(Func1<E, Boolean> predicate) {
        this.removeAll(filter(predicate));
    }

    /**
     * Returns the non-matching elements as a new list; this list is not changed.
     */
    public FunList<E> remove(final Func1<E, Boolean> predicate) {
        return filter(new Func1<E, Boolean>() {
            @Override
            public Boolean call(E e) {
                return !predicate.call(e);
            }
        });
    }

    /**
     * Stops at the first match; false for an empty list.
     */
    public boolean exists(Func1<E, Boolean> condition) {
        for (E item : this) {
            if (condition.call(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first failure; true for an empty list.
     */
    public boolean forall(Func1<E, Boolean> cond) {
        for (E item : this) {
            if (!cond.call(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies op from the first element on: with init 0 and addition over [1,2,3] the result is
     * ((0+1)+2)+3 = 6; an empty list returns init.
     */
    public <T> T foldLeft(T init, Func2<T, E, T> op) {
        T agg = init;
        for (E e : this) {
            agg = op.call(agg, e);
        }
        return agg;
    }

    /**
     * Each group keeps its elements in list order; the keys sit in a HashMap, so the order of the
     * groups is unspecified.
     */
    public <K> Map<K, FunList<E>> groupBy(Func1<E, K> elemToKey) {
        Map<K, FunList<E>> result = new HashMap<>();
        for (E element : this) {
            K key = elemToKey.call(element);
            boolean contains = result.containsKey(key);
            if (!contains) {
                result.put(key, newList(element));
            } else {
                result.get(key).add(element);
            }
        }
        return result;
    }

    /**
     * Same as groupBy, but an element whose key fails having is skipped, so such keys get no group
     * at all.
     */
    public <K> Map<K, FunList<E>> groupBy(Func1<E, K> elemToKey, Func1<K, Boolean> having) {
        Map<K, FunList<E>> result = new HashMap<>();
        for (E element : this) {
            K key = elemToKey.call(element);
            if (having.call(key)) {
                boolean contains = result.containsKey(key);
                if (!contains) {
                    result.put(key, newList(element));
                } else {
                    result.get(key).add(element);
                }
            }
        }
        return result;
    }

    /**
     * Returns null when nothing matches, which looks the same as a matching null element.
     */
    public E first(Func1<E, Boolean> cond) {
        for (E elem : this) {
            if (cond.call(elem)) {
                return elem;
            }
        }
        return null;
    }

    /**
     * Sorts a copy and leaves this list's order unchanged.
     */
    public FunList<E> sortWith(Comparator<E> comparator) {
        FunList<E> copy = new FunList<>(this);
        Collections.sort(copy, comparator);
        return copy;
    }
}
