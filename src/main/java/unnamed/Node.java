/*
 * List node whose prev and next links NodeList sets as it inserts.
 */
package unnamed;

public class Node
{
	public Node next;
	public Node prev;

	public Node()
	{
	}
}
