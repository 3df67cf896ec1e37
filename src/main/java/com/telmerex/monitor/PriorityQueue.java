/*
 * Binary min-heap of Comparable items in an array, without locking of its own. insert() appends
 * the item and moves it up, remove() moves the last item to the root and moves it down, and peek()
 * returns the smallest item. The array doubles when full, and equal items come out in no fixed
 * order.
 */
package com.telmerex.monitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriorityQueue
{
	private static Logger log = LoggerFactory.getLogger(PriorityQueue.class);

	private static int DEFAULT_CAPACITY = 32;
	
	private Comparable[] array;
	/**
	 * Children of slot i are at 2i and 2i+1 and its parent is at i/2; for example slot 5 has
	 * parent 2 and children 10 and 11.
	 */
	private int size;  // NOTE: the array is 1-based; index 0 remains unused
	
	public PriorityQueue(int capacity)
	{
		this.array = new Comparable[capacity + 1];
		this.size = 0;
	}
	
	public PriorityQueue()
	{
		this(DEFAULT_CAPACITY);
	}
	
	/*
	 * ===========================================================
	 * PUBLIC INTERFACE
	 * ===========================================================
	 */
	public void insert(Comparable item)
	{
		this.size++;
		// The array holds capacity+1 slots; with the default 33 slots the 33rd insert makes size
		// 33, which reaches the length and doubles the array to 66 slots.
		if (this.size >= this.array.length)
		{
			this.increaseCapacity();
		}
		this.array[this.size] = item;
		if (this.size > 1)
		{
			this.upHeap(this.size);
		}
	}

	public Comparable remove()
	{
		Comparable item = null;
		if (!this.empty())
		{
			item = this.array[1];
			this.array[1] = this.array[this.size];
			this.array[this.size] = null;
			this.size--;
			// With one item left the moved item is already alone at the root, so no sift is
			// needed.
			if (this.size > 1)
			{
				this.downHeap(1);
			}
		}
		return item;
	}
	
	public Comparable peek()
	{
		return (this.empty()) ? null : this.array[1];
	}	
	
	public boolean empty()
	{
		return (this.size == 0);
	}
	
	public int size()
	{
		return this.size;
	}
	
	/*
	 * ===========================================================
	 * UTILITY METHODS
	 * ===========================================================
	 */
	
	private void upHeap(int index)
	{
		Comparable item = this.array[index];
		// Parents larger than the item are shifted down one level and the item is written once at
		// the end instead of being swapped at each level.
		while ((index > 1) && (item.compareTo(this.array[index/2]) < 0))
		{
			this.array[index] = this.array[index/2];
			index = index/2;			
		}
		this.array[index] = item;
	}

	private void downHeap(int index)
	{
		Comparable item = this.array[index];
		while (2*index <= this.size)
		{
			int child = 2*index;
			// child < size means a right child exists; the smaller of the two children is the one
			// compared with the item.
			if ((child < this.size) && (this.array[child+1].compareTo(this.array[child]) < 0))
			{
				child++;
			}
			// The stop needs the item to be strictly smaller, so an item equal to the smaller
			// child keeps moving down.
			if (item.compareTo(this.array[child]) < 0)
			{
				break;
			}
			this.array[index] = this.array[child];
			index = child;
		}
		this.array[index] = item;
	}
	
	private void increaseCapacity()
	{
		int length = this.array.length * 2;
		log.debug("PriorityQueue capacity increased to "+(length-1));
		Comparable[] newArray = new Comparable[length];
		System.arraycopy(this.array, 0, newArray, 0, this.array.length);
		this.array = newArray;
	}
}
