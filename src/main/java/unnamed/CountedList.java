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
        StatTable index = null;
        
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
        
        index = head.next;
        // indexPrev stays one node behind index, so an unlinked node can be bridged over.
        StatTable indexPrev = head;
        while(index != null && index.level != elemID) {
            index = index.next;
            indexPrev = indexPrev.next;
        }
        
        if(index != null) {
            if(index.stats[0] > 1) {
                index.stats[0]--;
                return true;
            }
            indexPrev.next = index.next;
            return true;
        }
        
        return false;
    }
    
    // dodawanie na końcu listy
    public final void append(byte lvlID, byte tID) {
        if(head != null) {
            StatTable index;
            for(index = head; index.next != null; index = index.next) {
                ;
            }

            index.next = new StatTable(lvlID, tID);
            index.next.stats[0] += 1;
        } else {
            head = new StatTable(lvlID, tID);
            head.stats[0] += 1;
        }
    }
    
    /**
     * Bumps the count of an existing node or appends newNode with a count of 1. The match is made
     * on tID against level.
     */
    public final boolean addIfAbsent(byte lvlID, byte tID) {
        StatTable newNode = new StatTable(lvlID,tID);
        
        if(size() == 0) {
            head = newNode;
            head.stats[0] += 1;
            return true;
        }
        
        StatTable index = head;
        // size() walks the whole list on every pass, so this loop costs time quadratic in the list
        // length.
        for(int i = 0; i < size(); ++i) {
            if(index.level == tID) {
                index.stats[0] += 1;
                return true;
            }
            
            if(index.next == null) {
                index.next = newNode;
                index.next.stats[0] += 1;
                return true;
            }
            
            index = index.next;
        }

        return false;
    }
    
    // zwraca tablicę identyfikatorów dla każdego
    // elementu w liście
    public final int[] toArray() {
        int[] result = new int[size()];
        
        StatTable index = head;
        
        // Entries come out in list order, one per node, whatever their counts.
        for(int i = 0; i < size(); ++i) {
            result[i] = index.level;
            index = index.next;
        }
        
        return result;
    }
    
    /**
     * Counts nodes by walking the list. Nothing is cached, so each call is linear in the length.
     */
    public final int size() {
        int counter = 0;
        
        StatTable index = null;
        if(head != null) {
            counter++;
            index = head.next;
        } else {
            return 0;
        }
        
        while(index != null) {
            index = index.next;
            counter++;
        }
        return counter;
    }

}
