/*
 * Builds a second fixed binary tree in the same flat, preorder TreeNode form, here with 111
 * entries. The first argument of each entry equals its list position, and the fourth and fifth
 * name the left and right child by that position. Leaves mark their second, fourth and fifth
 * arguments with -1. The list is built from literals alone, with no input or state outside
 * getNodes.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

public class TreeNodesTwo {

    /**
     * Creates and fills a fresh list per call. Order matters: child references point at positions,
     * so every entry must be added exactly where its first argument says.
     */
    public List<TreeNode> getNodes(){

        List<TreeNode> nodes = new ArrayList<>();

        // Root entry, with left child 1 on the next line and right child 52 after the left
        // subtree, which spans entries 1 to 51. As in the other entries with children, the second
        // argument is a small non-negative integer, here 12, and the third is a number.
        nodes.add(new TreeNode(0,12,4.534740926,1,52));
        nodes.add(new TreeNode(1,7,2.306362153,2,27));
        nodes.add(new TreeNode(2,0,1.500000001,3,14));
        nodes.add(new TreeNode(3,7,1.058008314,4,7));
        nodes.add(new TreeNode(4,7,1.049799920,5,6));
        // First leaf, reached by taking left children from the root through 1, 2, 3 and 4.
        nodes.add(new TreeNode(5,-1,1.934675998,-1,-1));
        nodes.add(new TreeNode(6,-1,1.452233777,-1,-1));
        nodes.add(new TreeNode(7,10,1.628149987,8,11));
        nodes.add(new TreeNode(8,11,4.551501275,9,10));
        nodes.add(new TreeNode(9,-1,2.195546914,-1,-1));
        nodes.add(new TreeNode(10,-1,2.913396142,-1,-1));
        nodes.add(new TreeNode(11,7,1.784296037,12,13));
        nodes.add(new TreeNode(12,-1,2.701716182,-1,-1));
        nodes.add(new TreeNode(13,-1,3.124554131,-1,-1));
        nodes.add(new TreeNode(14,9,1.076449991,15,20));
        nodes.add(new TreeNode(15,6,1.247494699,16,19));
        nodes.add(new TreeNode(16,4,62.500000001,17,18));
        nodes.add(new TreeNode(17,-1,1.391717326,-1,-1));
        nodes.add(new TreeNode(18,-1,1.597431294,-1,-1));
        nodes.add(new TreeNode(19,-1,1.880597109,-1,-1));
        nodes.add(new TreeNode(20,5,2.705959321,21,24));
        nodes.add(new TreeNode(21,1,23.000000001,22,23));
        nodes.add(new TreeNode(22,-1,1.831089425,-1,-1));
        nodes.add(new TreeNode(23,-1,1.495302560,-1,-1));
        nodes.add(new TreeNode(24,5,2.898250104,25,26));
        nodes.add(new TreeNode(25,-1,2.433241859,-1,-1));
        nodes.add(new TreeNode(26,-1,1.932410789,-1,-1));
        nodes.add(new TreeNode(27,6,2.623775006,28,41));
        nodes.add(new TreeNode(28,5,3.134064675,29,34));
        nodes.add(new TreeNode(29,8,1.593999983,30,33));
        nodes.add(new TreeNode(30,7,2.645359994,31,32));
        nodes.add(new TreeNode(31,-1,2.371688509,-1,-1));
        nodes.add(new TreeNode(32,-1,2.717110012,-1,-1));
        nodes.add(new TreeNode(33,-1,3.127688991,-1,-1));
        nodes.add(new TreeNode(34,2,0.00280899,35,38));
        nodes.add(new TreeNode(35,6,1.996579648,36,37));
        nodes.add(new TreeNode(36,-1,3.664832729,-1,-1));
        nodes.add(new TreeNode(37,-1,3.207782755,-1,-1));
        nodes.add(new TreeNode(38,6,1.588985444,39,40));
        nodes.add(new TreeNode(39,-1,2.630723267,-1,-1));
        nodes.add(new TreeNode(40,-1,2.981226143,-1,-1));
        nodes.add(new TreeNode(41,8,1.624594928,42,47));
        nodes.add(new TreeNode(42,10,2.146999837,43,46));
        nodes.add(new TreeNode(43,5,3.485810281,44,45));
        nodes.add(new TreeNode(44,-1,3.316131219,-1,-1));
        nodes.add(new TreeNode(45,-1,2.837369782,-1,-1));
        nodes.add(new TreeNode(46,-1,3.670012628,-1,-1));
        nodes.add(new TreeNode(47,2,0.004505626,48,51));
        nodes.add(new TreeNode(48,4,92.000000001,49,50));
        nodes.add(new TreeNode(49,-1,3.795517510,-1,-1));
        nodes.add(new TreeNode(50,-1,4.130351429,-1,-1));
        nodes.add(new TreeNode(51,-1,3.266342443,-1,-1));
        // Right child of the root; entries 52 to 110 belong to its subtree. That subtree's own
        // left part runs from 53 to 81 and its right part from 82 to 110.
        nodes.add(new TreeNode(52,10,2.134000064,53,82));
        nodes.add(new TreeNode(53,1,2.500000001,54,67));
        nodes.add(new TreeNode(54,6,2.999246598,55,62));
        nodes.add(new TreeNode(55,5,2.694574834,56,59));
        nodes.add(new TreeNode(56,8,1.510499955,57,58));
        nodes.add(new TreeNode(57,-1,3.089899979,-1,-1));
        nodes.add(new TreeNode(58,-1,2.690480383,-1,-1));
        nodes.add(new TreeNode(59,9,1.832400085,60,61));
        nodes.add(new TreeNode(60,-1,3.355648307,-1,-1));
        nodes.add(new TreeNode(61,-1,3.991222222,-1,-1));
        nodes.add(new TreeNode(62,11,4.548790933,63,66));
        nodes.add(new TreeNode(63,12,4.542525292,64,65));
        nodes.add(new TreeNode(64,-1,2.867671295,-1,-1));
        nodes.add(new TreeNode(65,-1,3.704543408,-1,-1));
        nodes.add(new TreeNode(66,-1,4.088958162,-1,-1));
        nodes.add(new TreeNode(67,12,4.546073438,68,75));
        nodes.add(new TreeNode(68,6,2.525615693,69,72));
        nodes.add(new TreeNode(69,5,2.447167874,70,71));
        nodes.add(new TreeNode(70,-1,1.970819174,-1,-1));
        nodes.add(new TreeNode(71,-1,2.541054042,-1,-1));
        nodes.add(new TreeNode(72,10,1.89324999,73,74));
        nodes.add(new TreeNode(73,-1,2.714150890,-1,-1));
        nodes.add(new TreeNode(74,-1,3.122652881,-1,-1));
        nodes.add(new TreeNode(75,5,2.502136231,76,79));
        nodes.add(new TreeNode(76,1,14.500000001,77,78));
        nodes.add(new TreeNode(77,-1,2.922113498,-1,-1));
        nodes.add(new TreeNode(78,-1,2.321126546,-1,-1));
        nodes.add(new TreeNode(79,4,34.500000001,80,81));
        nodes.add(new TreeNode(80,-1,3.414850000,-1,-1));
        nodes.add(new TreeNode(81,-1,3.607393380,-1,-1));
        nodes.add(new TreeNode(82,3,0.045510666,83,98));
        nodes.add(new TreeNode(83,9,4.193974973,84,91));
        nodes.add(new TreeNode(84,10,2.512599946,85,88));
        nodes.add(new TreeNode(85,9,2.243499995,86,87));
        nodes.add(new TreeNode(86,-1,3.879495158,-1,-1));
        nodes.add(new TreeNode(87,-1,4.183788951,-1,-1));
        nodes.add(new TreeNode(88,7,3.378722669,89,90));
        nodes.add(new TreeNode(89,-1,4.023805595,-1,-1));
        nodes.add(new TreeNode(90,-1,4.390844140,-1,-1));
        nodes.add(new TreeNode(91,7,4.399856092,92,95));
        nodes.add(new TreeNode(92,6,4.297908307,93,94));
        nodes.add(new TreeNode(93,-1,4.696513514,-1,-1));
        nodes.add(new TreeNode(94,-1,4.796899406,-1,-1));
        // Second argument 13 is the largest in this list; the other entries with children use
        // values from 0 to 12.
        nodes.add(new TreeNode(95,13,149.000000001,96,97));
        nodes.add(new TreeNode(96,-1,4.956852099,-1,-1));
        nodes.add(new TreeNode(97,-1,4.928570253,-1,-1));
        nodes.add(new TreeNode(98,11,4.546414376,99,106));
        nodes.add(new TreeNode(99,7,3.293635608,100,103));
        nodes.add(new TreeNode(100,7,3.079499961,101,102));
        nodes.add(new TreeNode(101,-1,2.841666667,-1,-1));
        nodes.add(new TreeNode(102,-1,3.117385257,-1,-1));
        nodes.add(new TreeNode(103,11,4.544351579,104,105));
        nodes.add(new TreeNode(104,-1,3.234865466,-1,-1));
        nodes.add(new TreeNode(105,-1,3.575833839,-1,-1));
        nodes.add(new TreeNode(106,3,0.288135589,107,110));
        nodes.add(new TreeNode(107,4,28.000000001,108,109));
        nodes.add(new TreeNode(108,-1,3.351779794,-1,-1));
        nodes.add(new TreeNode(109,-1,3.875769936,-1,-1));
        // Last entry and right child of 106. Its index is 110, so the list has 111 entries, and
        // the largest child reference, 110, is still a valid position.
        nodes.add(new TreeNode(110,-1,3.054312114,-1,-1));


        // Returns the local list itself, so the caller owns it.
        return nodes;
    }

}
