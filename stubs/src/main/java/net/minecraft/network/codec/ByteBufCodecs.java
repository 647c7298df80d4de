// Stand-in for Minecraft (stubs/): the basic codecs payloads are built from.
package net.minecraft.network.codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * These codecs are typed on RegistryFriendlyByteBuf here, while Minecraft types them on plain
 * ByteBuf.
 */
public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT =
            StreamCodec.of(RegistryFriendlyByteBuf::writeVarInt, RegistryFriendlyByteBuf::readVarInt);
    public static final StreamCodec<RegistryFriendlyByteBuf, Long> VAR_LONG =
            StreamCodec.of(RegistryFriendlyByteBuf::writeVarLong, RegistryFriendlyByteBuf::readVarLong);
    public static final StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 =
            StreamCodec.of(RegistryFriendlyByteBuf::writeUtf, RegistryFriendlyByteBuf::readUtf);
    public static final StreamCodec<RegistryFriendlyByteBuf, CompoundTag> COMPOUND_TAG =
            StreamCodec.of(RegistryFriendlyByteBuf::writeNbt, RegistryFriendlyByteBuf::readNbt);
}
