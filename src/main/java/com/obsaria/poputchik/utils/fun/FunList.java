/*
 * A list that adds Scala-style operations to ArrayList, driven by Func1, Func2, Proc1 and Proc2
 * callbacks. map, flatMap, filter, remove, where and sortWith build new FunLists and leave this
 * one as it was; removeMutable is the one operation here that changes the list itself. Searches
 * stop at the first match, and predicates return Boolean, so a null result throws on unboxing.
 */
package com.obsaria.poputchik.utils.fun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Scala-like functional ArrayList extension
 *
 * @param <E> the type of data list can store
 */
public class FunList<E> extends ArrayList<E> {
	public FunList() {
		super();
	}
	
	public FunList(Collection<? extends E> collection) {
		super(collection);
	}
	
	/**
	 * Copies the items, so later changes to the passed array do not reach the list.
	 */
	public FunList(E...items) {
		super(Arrays.asList(items));
	}
	
	public static <T> FunList<T> newList() {
		return new FunList<T>();
	}
	
	public static <T> FunList<T> newList(Collection<? extends T> collection) {
		return new FunList<T>(collection);
	}
	
	public static <T> FunList<T> newList(T...collection) {
		return new FunList<T>(Arrays.asList(collection));
	}
	
	/**
	 * Concatenates the collections in argument order, keeping duplicates.
	 */
	public static <T> FunList<T> newList(Collection<T> ...collections) {
		FunList<T> result = new FunList<T>();
		for(Collection<T> collection : collections)
			result.addAll(collection);
		return result;
	}
	
	public<Res> FunList<Res> map(Func1<E, Res> mapper) {
		FunList<Res> newFcol = newList();
		for(E a : this)
			newFcol.add(mapper.call(a));
		return newFcol;
	}
	
	/**
	 * The index counts from 0 and is passed first, before the element.
	 */
	public<Res> FunList<Res> map(Func2<Integer, E, Res> f) {
		FunList<Res> newFcol = newList();
		int counter = 0;
		for(E a : this)
			newFcol.add(f.call(counter++, a));
		return newFcol;
	}
	
	/**
	 * The mapper must not return null, since addAll of null throws.
	 */
	public FunList<E> flatMap(Func1<E, List<E>> mapper) {
		FunList<E> newFcol = newList(); 
		for(E item : this)
			newFcol.addAll(mapper.call(item));
		return newFcol;
	}

	public void foreach(Proc1<E> fun) {
		for(E a : this)
			fun.call(a);
	}
	
	/**
	 * Here the element comes first and its index second, the reverse of map's Func2.
	 */
	public void foreach(Proc2<E, Integer> fun) {
		for(int position = 0; position < size(); position++)
			fun.call(get(position), position);
	}

	public FunList<E> filter(Func1<E, Boolean> predicate) {
		FunList<E> newFcol = newList();
		for(E a : this)
			if(predicate.call(a))
				newFcol.add(a);
		return newFcol;
	}
	
	@Deprecated
	public void removeMutable(Func1<E, Boolean> predicate) {
		// removeAll matches by equals, so every element equal to a matching one is removed as
		// well.
		removeAll(filter(predicate));
	}
	
	/**
	 * Unlike ArrayList.remove, this returns a new list of the elements the predicate rejects and
	 * leaves this list unchanged.
	 */
	public FunList<E> remove(final Func1<E, Boolean> predicate) {
		return filter(new Func1<E, Boolean>() {
			@Override
			public Boolean call(E e) {
				return !predicate.call(e);
			}
		});
	}

	public boolean exists(Func1<E, Boolean> condition) {
		for(E item : this)
			if(condition.call(item))
				return true;
		return false;
	}
	
	public boolean forall(Func1<E, Boolean> cond) {
		for(E item : this)
			if(!cond.call(item))
				return false;
		return true;
	}

	public boolean any(Func1<E, Boolean> cond) {
		for(E item : this)
			if(cond.call(item))
				return true;
		return false;
	}
	
	public boolean any(Func2<E, Integer, Boolean> cond) {
		for(int index = 0; index < size(); index++)
			if(cond.call(get(index), index))
				return true;
		return false;
	}

	public<T> T foldLeft(T init, Func2<T, E, T> op) {
		T agg = init;
		for(E e : this)
			agg = op.call(agg, e);
		return agg;
	}
	
	/**
	 * Each group keeps its elements in list order; the result is a HashMap, so groups come in no
	 * set order, and a null key is allowed.
	 */
	public<K> Map<K, FunList<E>> groupBy(Func1<E, K> elemToKey) {
		Map<K, FunList<E>> result = new HashMap<K, FunList<E>>();
		for(E element : this) {
			K key = elemToKey.call(element);
			boolean cont = result.containsKey(key);
			if(!cont) {
				result.put(key, newList(element));
			} else {
				result.get(key).add(element);
			}
		}
		return result;
	}
	
	/**
	 * Elements whose key fails having are skipped, so no empty group appears.
	 */
	public<K> Map<K, FunList<E>> groupBy(Func1<E, K> elemToKey, Func1<K, Boolean> having) {
		Map<K, FunList<E>> result = new HashMap<K, FunList<E>>();
		for(E element : this) {
			K key = elemToKey.call(element);
			if(having.call(key)) {
				boolean cont = result.containsKey(key);
				if(!cont) {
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
		for(E item : this)
			if(cond.call(item))
				return item;
		return null;
	}
	
	// returns index of first item satisfying predicate
	// or -1 if none of items satisfy predicate
	public int countUntil(Func1<E, Boolean> cond) {
		// Counts the elements before the first match: for [a, b, c] with b matching the loop
		// breaks at 1; with no match the count reaches size and becomes -1.
		int count = 0;
		for(E element : this) {
			if(cond.call(element))
				break;
			count++;
		}
		if(count >= size())
			count = -1;
		return count;
	}
	
	public int indexOf(Func1<E, Boolean> where) {
		// Overloads ArrayList.indexOf(Object) with a predicate form.
		return countUntil(where);
	}
	
	public FunList<E> where(Func1<E, Boolean> where) {
		FunList<E> result = new FunList<E>();
		for(E item : this) {
			if(where.call(item))
				result.add(item);
		}
		return result;
	}
	
	public FunList<E> sortWith(Comparator<E> comparator) {
		// Sorts a copy, so this list keeps its order; Collections.sort is stable, so equal
		// elements stay in order.
		FunList<E> copy = new FunList<E>(this);
		Collections.<E>sort(copy, comparator);
		return copy;
	}
}
