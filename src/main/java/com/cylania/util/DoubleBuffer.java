package com.cylania.util;

/**
 * This is a fast buffer of double values based on an internal array that is doubled in size as needed. This class is very similar to a List of Double
 * but is focused on maximum speed for storing primitive double values.
 */
public class DoubleBuffer
{

   private double[] array;
   private int size;

   /** Initializes an empty buffer with zero size */
   public DoubleBuffer()
   {
      this.array = EMPTY_ARRAY;
      this.size = 0;
   }

   /** Initializes a buffer with the specified initial size */
   public DoubleBuffer(int size)
   {
      // The argument is a capacity only. Size stays 0, so the buffer starts empty, and a negative
      // value throws NegativeArraySizeException.
      this.array = new double[size];
   }

   /** Adds a value to the buffer */
   public void add(double value)
   {
      // Check if array size needs to be expanded
      if (this.size >= this.array.length)
         this.expandArray();

      this.array[this.size++] = value;
   }

   /**
    * Doubles the size of the internal array or creates a new array of size 10 if the buffer is empty.
    */
   private void expandArray()
   {
      // The first growth from empty gives 10, then the capacity doubles: 10, 20, 40.
      int nextCount = 0 == this.size ? 10 : this.size << 1;
      double[] nextArray = new double[nextCount];
      System.arraycopy(this.array, 0, nextArray, 0, this.size);
      this.array = nextArray;
   }

   /** Returns an array containing the values stored in this buffer */
   public double[] toArray()
   {
      // Need to copy the internal array
      // to a new array that is sized to size
      double[] copy = new double[this.size];
      System.arraycopy(this.array, 0, copy, 0, this.size);
      return copy;
   }

   /** Gets the value stored at index */
   public double get(int index)
   {
      return this.array[index];
   }

   /** Returns true if there are no values in this buffer */
   public boolean isEmpty()
   {
      return 0 == this.size;
   }

   /** Returns true if the buffer contains the given value */
   public boolean contains(double value)
   {
      for (int i = 0; i < this.size; i++)
      {
         double entry = this.array[i];
         // Because == is used, NaN is never found and 0.0 matches -0.0.
         if (entry == value)
            return true;
      }

      return false;
   }

   /** Returns the number of values in the buffer */
   public int size()
   {
      return this.size;
   }

   /**
    * Shared by all empty buffers and never written, because the first add grows the array before
    * storing.
    */
   private static final double[] EMPTY_ARRAY = new double[0];

}
