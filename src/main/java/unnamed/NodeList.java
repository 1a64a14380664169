/*
 * Doubly linked list of Node objects that keeps head, tail and size and rewires the nodes' own
 * prev and next links.
 */
package unnamed;

public final class NodeList
{

	private Node head;

	private Node tail;

	private int size;

	/**
	 * The node must be in this list, since size drops without a check; the removed node keeps its
	 * old links.
	 */
	public final void remove(Node node)
	{
		Node prev = node.prev;
		Node next = node.next;
		if (prev != null)
		{
			prev.next = next;
		}

		if (next != null)
		{
			next.prev = prev;
		}

		if (node == head)
		{
			head = head.next;
		}

		if (node == tail)
		{
			tail = tail.prev;
		}

		--size;
	}

	public final Node getHead()
	{
        return head;
	}

	/**
	 * On an empty list before is ignored and node is appended; otherwise before must be in this
	 * list.
	 */
	public final void insertBefore(Node node, Node before)
	{
		if(size == 0) {
			node.prev = null;
			node.next = null;
			append(node);
			return;
		}
		Node p;
		if((p = before.prev) == null)
			head = node;
		else
			p.next = node;
		node.prev = p;
		node.next = before;
		before.prev = node;
		size++;
	}

	public final void append(Node node) {
		if(size == 0) {
			tail = node;
			head = node;
			node.prev = null;
			node.next = null;
		} else {
			tail.next = node;
			node.prev = tail;
			node.next = null;
			tail = node;
		}
		size++;
	}

	public final void clear() {
		head = null;
		tail = null;
		size = 0;
	}
}
