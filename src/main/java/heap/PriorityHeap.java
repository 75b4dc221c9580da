/*
 * Keeps a binary min-heap in an array and tells each element its index and owning heap, so an
 * element can be removed straight by index. add grows the array by doubling and sifts the new
 * element up. removeAt moves the last element into the gap and sifts it up or down. Only poll
 * takes a lock on the heap.
 */
package heap;

import java.util.Arrays;

/**
 * Keeps a heap of minimal elements at position 0 of the array.
 */
public class PriorityHeap<T extends HeapNode & Comparable<? super T>> {
	// use items[0:size]
	public T[] items;
	private volatile int _size = 0;

	public final void add(T item) {
		item.setHeap(this);
		T[] items = this.items;
		if (items == null) {
			items = (T[]) new HeapNode[4];
			this.items = items;
		}
		else if (_size >= items.length) {
			// Capacity starts at 4 and doubles when full: 4, 8, 16.
			items = (T[]) Arrays.copyOf(items, _size * 2);
			this.items = items;
		}
		int i = _size++;
		items[i] = item;
		item.setIndex(i);
		siftUp(i);
	}

	/**
	 * Removes the element at the given index and restores the heap order.
	 */
	public final T removeAt(int index) {
		T[] a = this.items;
		// The last element fills the gap. If it is smaller than its new parent it moves up;
		// otherwise it sinks toward the smaller child. For example, removing index 1 from a size-5
		// heap moves index 4 into it.
		int s = --this._size;
		if (index < s) {
			swap(index, s);
			int parent = (index - 1) / 2;
			if (index > 0 && a[index].compareTo(a[parent]) < 0) {
				swap(index, parent);
				siftUp(parent);
			} else {
				while (index * 2 + 1 < s) {
					int child = index * 2 + 1, right = child + 1;
					if (right < s && a[right].compareTo(a[child]) < 0) child = right;
					if (a[index].compareTo(a[child]) > 0) {
						swap(index, child);
						index = child;
					} else break;
				}
			}
		}
		T o = a[s];
		o.setHeap(null);
		o.setIndex(-1);
		a[s] = null;
		return o;
	}

	public final T poll() {
		synchronized (this) {
			return _size > 0 ? removeAt(0): null;
		}
	}
	public final void siftUp(int index) {
		T[] items = this.items;
		while (index > 0) {
			int parent = (index-1)/2;
			if (items[parent].compareTo(items[index]) > 0)
				swap(index, parent);
			else break;
			index = parent;
		}
	}
	public final T peek() {
		return items == null ? null: items[0];
	}
	public final boolean isEmpty() {
		return _size == 0;
	}
	public final void swap(int a, int b) {
		T[] ha = this.items;
		T i1 = ha[b];
		T i2 = ha[a];
		ha[a] = i1;
		ha[b] = i2;
		i1.setIndex(a);
		i2.setIndex(b);
	}
}
