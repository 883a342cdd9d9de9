/*
 * Defines four ground materials, each with a serialized name and five physics coefficients given
 * in constructor order: rolling retention, restitution, rolling resistance, static friction and
 * impact retention. Shot power is a separate per-material value.
 */
package com.priveren.golf.terrain;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum TerrainMaterial implements StringRepresentable {
    FAIRWAY("fairway", 0.900, 0.40, 0.0020, 0.250, 0.98),
    ROUGH("rough", 0.700, 0.40, 0.0060, 0.500, 0.85),
    GREEN("putting_green", 0.930, 0.55, 0.00045, 0.175, 0.98),
    SAND("sand", 0.500, 0.00, 0.0080, 0.600, 0.50);
    /**
     * fromEnum reads and writes constants by getSerializedName, so GREEN is stored as
     * putting_green, and changing a name string breaks reading data saved under the old one.
     */
    public static final Codec<TerrainMaterial> CODEC = StringRepresentable.fromEnum(TerrainMaterial::values);
    private final String name;
    private final double rollingRetention;
    private final double restitution;
    private final double rollingResistance;
    private final double staticFriction;
    private final double impactRetention;
    TerrainMaterial(String name, double rollingRetention, double restitution,
                    double rollingResistance, double staticFriction, double impactRetention) {
        this.name=name; this.rollingRetention=rollingRetention; this.restitution=restitution;
        this.rollingResistance=rollingResistance; this.staticFriction=staticFriction;
        this.impactRetention=impactRetention;
    }
    @Override public String getSerializedName(){ return name; }
    public double rollingRetention(){ return rollingRetention; }
    public double restitution(){ return restitution; }
    public double rollingResistance(){ return rollingResistance; }
    public double staticFriction(){ return staticFriction; }
    public double impactRetention(){ return impactRetention; }
    /**
     * The switch has no default, so a new constant must get a case here or this stops compiling.
     */
    public double shotPower(){
        return switch(this){ case GREEN->1.0; case FAIRWAY->1.0; case ROUGH->0.85; case SAND->0.5; };
    }
}
