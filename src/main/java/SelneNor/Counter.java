/*
 * Mutable tally that starts at one and rises by one per increment.
 */
package SelneNor;

class Counter{
    public int count = 1;

    public void increment(){
        this.count++;
    }
}
