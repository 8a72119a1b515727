/*
 * Keeps the installations parsed at startup, the separate About Light entry and which installation
 * is active, as one process-wide singleton. Startup resets and refills it. Other code selects an
 * installation by id and reads it back through getActiveInstallation, or asks for lists sorted by
 * stackOrder.
 */
package com.beldario.light.data;

import com.beldario.light.installations.Installation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class InstallationsData {

	private static final InstallationsData instance = new InstallationsData();
	private Installation aboutLight = new Installation();
	private ArrayList<Installation> installations = new ArrayList<Installation>();
	/**
	 * -1 means no installation is active; getActiveInstallation then calls ArrayList.get(-1),
	 * which throws IndexOutOfBoundsException.
	 */
	private int activeIndex = -1;
	
	public static InstallationsData getInstance(){
		return instance;
	}
	
	private InstallationsData(){
	}
	
	public void reset(){
		aboutLight = new Installation();
		// activeIndex is not reset here, so a value set before a reload still points at a position
		// in the new list.
		installations = new ArrayList<Installation>();
	}
	
	public void setActiveIndex(int i){
		this.activeIndex = i;
	}
	
	public int getActiveIndex(){
		return this.activeIndex;
	}
	
	public Installation getAboutLightInstallation(){
		return this.aboutLight;
	}
	
	public Installation getActiveInstallation(){
		return getByIndex(activeIndex);
	}
	
	public void setActiveInstallationById(int id){
		int index = -1;
		
		// The loop does not stop at a match, so with duplicate ids the last one wins; no match
		// sets -1.
		for(int i = 0; i < this.installations.size(); i++){
			Installation ii = this.installations.get(i);
			if(ii.installationID == id){
				index = i;
			}
		}
		
		this.setActiveIndex(index);
	}
	
	public void setActiveInstallation(Installation i){
		this.setActiveInstallationById(i.installationID);
	}
	
	public void addInstallation(Installation i) {
		this.installations.add(i);
	}
	
	public ArrayList<Installation> getAll(){
		return this.installations;
	}
	
	public ArrayList<Installation> getAllSorted() {
		// Sorting a clone leaves the insertion order that getAll and getByIndex see unchanged.
		ArrayList<Installation> all = (ArrayList<Installation>) installations.clone();
		Collections.sort(all, sorter);
		return all;
	}
	
	public ArrayList<Installation> getConservatoryInstallations() {
		
		// installations that have a conservatory position
		
		ArrayList<Installation> equipped = new ArrayList<Installation>();
		for(Installation i : installations){
			if(i.conservatoryPosition != null){
				equipped.add(i);
			}
		}
		return equipped;
	}
	
	public ArrayList<Installation> getConservatoryInstallationsSorted() {
		ArrayList<Installation> equipped = (ArrayList<Installation>) getConservatoryInstallations().clone();
		Collections.sort(equipped, sorter);
		return equipped;
	}
	
	public Installation getByIndex(int i){
		return this.installations.get(i);
	}
	
	public Installation getByID(int id){
		for(Installation i : this.installations){
			if(i.installationID == id){
				return i;
			}
		}
		return null;
	}
	
	public Comparator<Installation> sorter = new Comparator<Installation>(){
		public int compare(Installation ia, Installation ib) {
			// Ascending stackOrder: 1 sorts before 3 since 1 - 3 is negative.
			return ia.stackOrder - ib.stackOrder;
			
		}
	};
	
}
