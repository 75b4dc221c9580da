package heap;

/**
 * Lets a heap element record its array position and owning heap.
 */
public interface HeapNode {
    void setIndex(int index);

    int getIndex();

    void setHeap(PriorityHeap<?> heap);

    PriorityHeap<?> getHeap();
}
