package unnamed;

/**
 * A singly linked list of StatTable nodes keyed by level. stats[0] on each node counts how many
 * times that entry was added.
 */
public final class CountedList {
    private StatTable head;
    
    // jeśli licznik wystąpień elementu jest większy od 1, zmniejsza go;
    // w przeciwnym razie usuwa węzeł z listy
    public final boolean remove(int elemID) {
        StatTable currentNode = null;
        
        if(head == null) {
            return false;
        }
        
        if(head.level == elemID) {
            if(head.stats[0] > 1) {
                head.stats[0]--;
                return true;
            }
            head = head.next;
            return true;
        }
        
        currentNode = head.next;
        // previousNode stays one node behind currentNode, so an unlinked node can be bridged over.
        StatTable previousNode = head;
        while(currentNode != null && currentNode.level != elemID) {
            currentNode = currentNode.next;
            previousNode = previousNode.next;
        }
        
        if(currentNode != null) {
            if(currentNode.stats[0] > 1) {
                currentNode.stats[0]--;
                return true;
            }
            previousNode.next = currentNode.next;
            return true;
        }
        
        return false;
    }
    
    // dodawanie na końcu listy
    public final void append(byte tableType, byte tableTier) {
        if(head != null) {
            StatTable currentNode;
            for(currentNode = head; currentNode.next != null; currentNode = currentNode.next) {
                ;
            }

            currentNode.next = new StatTable(tableType, tableTier);
            currentNode.next.stats[0] += 1;
        } else {
            head = new StatTable(tableType, tableTier);
            head.stats[0] += 1;
        }
    }
    
    /**
     * Bumps the count of an existing node or appends newNode with a count of 1. The match is made
     * on tableTier against level.
     */
    public final boolean addIfAbsent(byte tableType, byte tableTier) {
        StatTable newNode = new StatTable(tableType,tableTier);
        
        if(size() == 0) {
            head = newNode;
            head.stats[0] += 1;
            return true;
        }
        
        StatTable currentNode = head;
        // size() walks the whole list on every pass, so this loop costs time quadratic in the list
        // length.
        for(int i = 0; i < size(); ++i) {
            if(currentNode.level == tableTier) {
                currentNode.stats[0] += 1;
                return true;
            }
            
            if(currentNode.next == null) {
                currentNode.next = newNode;
                currentNode.next.stats[0] += 1;
                return true;
            }
            
            currentNode = currentNode.next;
        }

        return false;
    }
    
    // zwraca tablicę identyfikatorów dla każdego
    // elementu w liście
    public final int[] toArray() {
        int[] result = new int[size()];
        
        StatTable currentNode = head;
        
        // Entries come out in list order, one per node, whatever their counts.
        for(int i = 0; i < size(); ++i) {
            result[i] = currentNode.level;
            currentNode = currentNode.next;
        }
        
        return result;
    }
    
    /**
     * Counts nodes by walking the list. Nothing is cached, so each call is linear in the length.
     */
    public final int size() {
        int counter = 0;
        
        StatTable currentNode = null;
        if(head != null) {
            counter++;
            currentNode = head.next;
        } else {
            return 0;
        }
        
        while(currentNode != null) {
            currentNode = currentNode.next;
            counter++;
        }
        return counter;
    }

}
