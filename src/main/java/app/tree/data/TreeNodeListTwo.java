/*
 * Builds, on each call, a fixed list of 97 TreeNode objects that encode a second binary
 * classification tree as a flat, depth-first array. It uses the same five-argument layout: each
 * entry's first argument is its list position, and entries with -1 in the second, fourth and fifth
 * arguments have no links. Every other entry links to the very next position and to the position
 * just past that first branch. No state is kept between calls.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

// 97 objects simulating the tree nodes 
public class TreeNodeListTwo {

	/**
	 * This method loads the classification tree (97 nodes) into a list.
	 * 
	 * @return the list containing the set of nodes
	 */
	public List<TreeNode> loadNodes() {

		// Each call builds a fresh list with new nodes. The add order must stay as it is, because
		// each entry's first argument has to equal its list position for the links to hold.
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		
		// Instantiate the Tree Nodes
		
		nodes.add(new TreeNode(0,7, 3.05022502, 1, 48));
		// The root at position 0 links to 1 and 48. Entry 1's branch therefore covers positions 1
		// to 47, and entries 48 to 96 form the root's second branch.
		nodes.add(new TreeNode(1,7, 1.722249986, 2, 21));
		nodes.add(new TreeNode(2,11, 4.546773435, 3, 16));
		nodes.add(new TreeNode(3,2, 0.007511149, 4, 9));
		nodes.add(new TreeNode(4,7, 1.053418876, 5, 6));
		// Following fourth arguments from the root gives 0, 1, 2, 3, 4, 5, and entry 5 is the
		// first entry with no links.
		nodes.add(new TreeNode(5,-1, 1.577085208, -1, -1));
		nodes.add(new TreeNode(6,6, 1.604685904, 7, 8));
		nodes.add(new TreeNode(7,-1, 1.992057873, -1, -1));
		nodes.add(new TreeNode(8,-1, 2.279215596, -1, -1));
		nodes.add(new TreeNode(9,7, 1.621974946, 10, 13));
		nodes.add(new TreeNode(10,1, 20.000000001, 11, 12));
		nodes.add(new TreeNode(11,-1, 1.714795589, -1, -1));
		nodes.add(new TreeNode(12,-1, 1.475006711, -1, -1));
		nodes.add(new TreeNode(13,9, 1.595999957, 14, 15));
		nodes.add(new TreeNode(14,-1, 2.178782412, -1, -1));
		nodes.add(new TreeNode(15,-1, 1.923592875, -1, -1));
		// Entry 16's first link, 17, spans only 17 to 19, so its fifth argument is 20, which is an
		// entry with no links.
		nodes.add(new TreeNode(16,6, 2.801965715, 17, 20));
		nodes.add(new TreeNode(17,1, 6.500000001, 18, 19));
		nodes.add(new TreeNode(18,-1, 2.718137507, -1, -1));
		nodes.add(new TreeNode(19,-1, 1.995694497, -1, -1));
		nodes.add(new TreeNode(20,-1, 3.614285864, -1, -1));
		// Entry 1 links here because its first branch, starting at 2, ends at 20. This entry's own
		// first branch covers 22 to 36, giving a fifth argument of 37.
		nodes.add(new TreeNode(21,9, 1.934849978, 22, 37));
		nodes.add(new TreeNode(22,10, 1.092499972, 23, 30));
		nodes.add(new TreeNode(23,5, 2.330124856, 24, 27));
		nodes.add(new TreeNode(24,8, 1.048594953, 25, 26));
		nodes.add(new TreeNode(25,-1, 2.60089108, -1, -1));
		nodes.add(new TreeNode(26,-1, 2.154083801, -1, -1));
		nodes.add(new TreeNode(27,3, 0.122544603, 28, 29));
		nodes.add(new TreeNode(28,-1, 2.824806004, -1, -1));
		nodes.add(new TreeNode(29,-1, 2.029905628, -1, -1));
		nodes.add(new TreeNode(30,5, 2.679250003, 31, 34));
		nodes.add(new TreeNode(31,6, 2.613245727, 32, 33));
		nodes.add(new TreeNode(32,-1, 2.479169224, -1, -1));
		nodes.add(new TreeNode(33,-1, 2.998321252, -1, -1));
		nodes.add(new TreeNode(34,1, 10.33333397, 35, 36));
		nodes.add(new TreeNode(35,-1, 3.144177684, -1, -1));
		nodes.add(new TreeNode(36,-1, 2.608568912, -1, -1));
		nodes.add(new TreeNode(37,2, 0.017246508, 38, 45));
		nodes.add(new TreeNode(38,11, 4.53295231, 39, 42));
		nodes.add(new TreeNode(39,7, 2.690667869, 40, 41));
		nodes.add(new TreeNode(40,-1, 3.710339566, -1, -1));
		nodes.add(new TreeNode(41,-1, 4.311800605, -1, -1));
		nodes.add(new TreeNode(42,6, 3.458974839, 43, 44));
		nodes.add(new TreeNode(43,-1, 3.336937861, -1, -1));
		nodes.add(new TreeNode(44,-1, 3.765735537, -1, -1));
		nodes.add(new TreeNode(45,11, 4.543065549, 46, 47));
		nodes.add(new TreeNode(46,-1, 2.372470177, -1, -1));
		nodes.add(new TreeNode(47,-1, 2.838968282, -1, -1));
		// This is the root's second branch, so it spans positions 48 to 96, with its first link at
		// 49 and its second at 74.
		nodes.add(new TreeNode(48,7, 3.909975053, 49, 74));
		nodes.add(new TreeNode(49,6, 3.227668763, 50, 61));
		nodes.add(new TreeNode(50,6, 1.597756983, 51, 54));
		nodes.add(new TreeNode(51,1, 12.500000001, 52, 53));
		nodes.add(new TreeNode(52,-1, 2.914030494, -1, -1));
		nodes.add(new TreeNode(53,-1, 2.277978136, -1, -1));
		nodes.add(new TreeNode(54,3, 0.070009419, 55, 58));
		nodes.add(new TreeNode(55,11, 4.499722482, 56, 57));
		nodes.add(new TreeNode(56,-1, 3.107726465, -1, -1));
		nodes.add(new TreeNode(57,-1, 3.649159202, -1, -1));
		nodes.add(new TreeNode(58,1, 17.000000001, 59, 60));
		nodes.add(new TreeNode(59,-1, 3.100506157, -1, -1));
		nodes.add(new TreeNode(60,-1, 2.577590171, -1, -1));
		// Entry 61's first link, 62, covers 62 to 66, so its fifth argument is 67. Entry 66, which
		// has no links, ends that branch.
		nodes.add(new TreeNode(61,4, 50.500000001, 62, 67));
		nodes.add(new TreeNode(62,6, 4.059197427, 63, 66));
		nodes.add(new TreeNode(63,5, 3.475005151, 64, 65));
		nodes.add(new TreeNode(64,-1, 3.218556409, -1, -1));
		nodes.add(new TreeNode(65,-1, 3.686997994, -1, -1));
		nodes.add(new TreeNode(66,-1, 2.907360129, -1, -1));
		nodes.add(new TreeNode(67,10, 1.927000047, 68, 71));
		nodes.add(new TreeNode(68,6, 3.466458322, 69, 70));
		nodes.add(new TreeNode(69,-1, 3.824556962, -1, -1));
		nodes.add(new TreeNode(70,-1, 3.499518065, -1, -1));
		nodes.add(new TreeNode(71,3, 0.086111114, 72, 73));
		nodes.add(new TreeNode(72,-1, 4.271625358, -1, -1));
		nodes.add(new TreeNode(73,-1, 3.923229119, -1, -1));
		// Among the linked entries in this list, the second argument runs from 0 (entries 84 and
		// 88) up to 11 (here and at entries 2, 38, 45, 55 and 77).
		nodes.add(new TreeNode(74,11, 4.55466652, 75, 88));
		nodes.add(new TreeNode(75,3, 0.090743513, 76, 83));
		nodes.add(new TreeNode(76,8, 1.591500045, 77, 80));
		nodes.add(new TreeNode(77,11, 4.414660455, 78, 79));
		nodes.add(new TreeNode(78,-1, 3.337206502, -1, -1));
		nodes.add(new TreeNode(79,-1, 3.846652719, -1, -1));
		nodes.add(new TreeNode(80,1, 2.833333255, 81, 82));
		nodes.add(new TreeNode(81,-1, 4.332877741, -1, -1));
		nodes.add(new TreeNode(82,-1, 4.036362494, -1, -1));
		nodes.add(new TreeNode(83,1, 17.000000001, 84, 87));
		nodes.add(new TreeNode(84,0, 1.500000001, 85, 86));
		nodes.add(new TreeNode(85,-1, 3.693791745, -1, -1));
		nodes.add(new TreeNode(86,-1, 3.278829212, -1, -1));
		nodes.add(new TreeNode(87,-1, 3.002901713, -1, -1));
		// Entry 74 links here as its second branch, and that branch runs to the last position, 96.
		nodes.add(new TreeNode(88,0, 0.500000001, 89, 96));
		nodes.add(new TreeNode(89,6, 4.358986856, 90, 93));
		nodes.add(new TreeNode(90,4, 90.000000001, 91, 92));
		nodes.add(new TreeNode(91,-1, 4.720077564, -1, -1));
		nodes.add(new TreeNode(92,-1, 4.559516147, -1, -1));
		nodes.add(new TreeNode(93,7, 4.399830819, 94, 95));
		nodes.add(new TreeNode(94,-1, 4.845701852, -1, -1));
		nodes.add(new TreeNode(95,-1, 4.93577213, -1, -1));
		// The last entry sits at position 96, one less than the list size of 97. Its only link
		// comes from entry 88 as that entry's second branch.
		nodes.add(new TreeNode(96,-1, 4.531044324, -1, -1));

		// The list is returned in depth-first order, with position equal to each entry's first
		// argument.
		return nodes;

	}
}
