/*
 * Package-private entry with a Name, an ImageUrl and an Id, listed by PalteModel.
 */
package com.selrenix.car.model;

class Standard {
   public String Name;
   public String ImageUrl;
   public int Id;
}
